/*
 * Lists staff in a RecyclerView and starts FetchStaffs with the mode "fetch" on every create,
 * start and resume. Each task is given ProfileData.AdminData.role as its argument. The
 * RecyclerView sits in the nested staticated object, so other code can reach it by class name.
 * onCreate configures it before the first fetch. Home and back both lead to MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.PHPScripts.FetchStaffs
import org.ixdalor.workallotment_app.R

class ViewStaffs : AppCompatActivity() {
    /**
     * Shared across every ViewStaffs instance and reassigned by each onCreate to that screen's
     * RecyclerView.
     */
    object staticated{
        var  recycler : RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viewstaff)

        staticated.recycler = findViewById(R.id.staffRecycler)
        staticated.recycler?.setLayoutManager(LinearLayoutManager(this))
        staticated.recycler?.setItemAnimator(DefaultItemAnimator())
        staticated.recycler?.setHasFixedSize(true)

        // The role is read from ProfileData.AdminData at each call rather than stored, so every
        // fetch uses whatever value it holds at that moment.
        FetchStaffs(this, "fetch").execute(ProfileData.AdminData.role)
    }

    /**
     * On a first launch this call follows the ones in onCreate and onStart, giving three fetches;
     * a return to the screen gives two.
     */
    override fun onResume() {
        super.onResume()
        FetchStaffs(this, "fetch").execute(ProfileData.AdminData.role)
    }
    override fun onStart() {
        super.onStart()
        FetchStaffs(this, "fetch").execute(ProfileData.AdminData.role)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menuadmin, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.goHome -> {
                startActivity(Intent(this, MainActivityAdmin::class.java))
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * The default back handling finishes this screen, after which MainActivityAdmin is started
     * fresh.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))
    }
}
