/*
 * Lists sub-admins in a RecyclerView and asks FetchSubAdmins to reload them whenever the screen is
 * created, started or resumed. The RecyclerView is kept in the nested staticated object, so other
 * code can reach it through the class name without an instance. onCreate assigns and configures it
 * before the first FetchSubAdmins starts. Both the home item and the back key lead to
 * MainActivityAdmin.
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
import org.ixdalor.workallotment_app.PHPScripts.FetchSubAdmins
import org.ixdalor.workallotment_app.R

class ViewAdmins : AppCompatActivity() {
    /**
     * Holds one shared reference that outlives any single ViewAdmins instance. Each onCreate
     * replaces it with the current screen's view.
     */
    object staticated{
        var  recycler : RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viewadmins)

        staticated.recycler = findViewById(R.id.adminrecycler)
        staticated.recycler?.setLayoutManager(LinearLayoutManager(this))
        staticated.recycler?.setItemAnimator(DefaultItemAnimator())
        staticated.recycler?.setHasFixedSize(true)
       FetchSubAdmins(this).execute()
    }
    /**
     * On a fresh launch onCreate, onStart and onResume run in that order, so three FetchSubAdmins
     * tasks start. Coming back to the screen starts two: one here and one in onResume.
     */
    override fun onStart() {
        super.onStart()
        FetchSubAdmins(this).execute()
    }

    override fun onResume() {
        super.onResume()
        FetchSubAdmins(this).execute()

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
     * super.onBackPressed finishes this activity by default, and MainActivityAdmin is then started
     * as a new screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))

    }
}
