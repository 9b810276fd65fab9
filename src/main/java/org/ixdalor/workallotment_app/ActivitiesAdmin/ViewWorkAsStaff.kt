/*
 * Shows the admin the work items assigned to them as a staff member, loaded by FetchWorkAsStaff
 * with the admin's staff id. onCreate first binds the list view into the shared staticated holder
 * and sets its layout, then starts the fetch. onStart and onResume repeat the fetch whenever the
 * screen becomes visible. Its own layout and list view ids keep it apart from ViewWork, while the
 * menu, home item and back handling match ViewWork.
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
import org.ixdalor.workallotment_app.HelperClasses.ProfileData.AdminData
import org.ixdalor.workallotment_app.PHPScripts.FetchWorkAsStaff
import org.ixdalor.workallotment_app.R

class ViewWorkAsStaff : AppCompatActivity() {
    object staticated {
        var recycler: RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viewworkasstaff)
        staticated.recycler = findViewById(R.id.workasstaffrecycler)
        staticated.recycler?.setLayoutManager(LinearLayoutManager(this))
        staticated.recycler?.setItemAnimator(DefaultItemAnimator())
        staticated.recycler?.setHasFixedSize(true)
        val fetch = FetchWorkAsStaff(this)
        // The empty-string prefix turns the id into its string form for execute, e.g. 42 becomes
        // "42".
        fetch.execute("" + AdminData.staff_id)
    }

    override fun onStart() {
        super.onStart()
        val fetch = FetchWorkAsStaff(this)
        fetch.execute("" + AdminData.staff_id)
    }

    override fun onResume() {
        super.onResume()
        val fetch = FetchWorkAsStaff(this)
        fetch.execute("" + AdminData.staff_id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menuadmin, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.goHome -> {
                startActivity(Intent(this, MainActivityAdmin::class.java))
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // super finishes this screen first, then the admin main screen is opened in its place.
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))
    }
}
