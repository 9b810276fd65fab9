/*
 * Lists admissions in a RecyclerView that FetchAdmissions refills on every create, start and
 * resume of the screen. The view lives in the nested staticated object, so it can be reached by
 * class name from outside the activity. onCreate sets its layout manager, animator and fixed size
 * before the first fetch is started. Both the menu's home item and back navigation end at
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
import org.ixdalor.workallotment_app.PHPScripts.FetchAdmissions
import org.ixdalor.workallotment_app.R

class ViewAdmissions : AppCompatActivity() {
    /**
     * A single shared slot; each new ViewAdmissions overwrites it in onCreate with its own
     * RecyclerView.
     */
    object staticated{
        var  recyclerView : RecyclerView? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viewadmissions)


        staticated.recyclerView = findViewById(R.id.admissionsRecycler)
        staticated.recyclerView?.setLayoutManager(LinearLayoutManager(this))
        staticated.recyclerView?.setItemAnimator(DefaultItemAnimator())
        staticated.recyclerView?.setHasFixedSize(true)

        FetchAdmissions(this).execute()
    }

    /**
     * Together with onCreate and onStart, this starts three FetchAdmissions tasks on a first
     * launch. A later return to the screen starts two more.
     */
    override fun onResume() {
        super.onResume()
        FetchAdmissions(this).execute()
    }

    override fun onStart() {
        super.onStart()
        FetchAdmissions(this).execute()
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
     * The default back handling finishes this screen first, and only then is MainActivityAdmin
     * launched.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))
    }
}
