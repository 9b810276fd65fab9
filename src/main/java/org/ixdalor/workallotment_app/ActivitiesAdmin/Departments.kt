/*
 * Lists departments in a RecyclerView and adds new ones. The list view sits in a shared object,
 * and FetchDepartments is started with the "AddDep" tag. The fetch runs from onCreate, onStart and
 * onResume, so a fresh launch starts three fetches and each return to the screen starts two more.
 * The add button sends the typed name to AddDeparmentScript only when it is non-empty. Home and
 * back both lead to MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.PHPScripts.AddDeparmentScript
import org.ixdalor.workallotment_app.PHPScripts.FetchDepartments
import org.ixdalor.workallotment_app.R

class Departments : AppCompatActivity(){

    /**
     * Held in an object so the list view is reachable as Departments.staticated.recyclerView
     * without an instance; each onCreate overwrites it.
     */
    object staticated {
        var recyclerView: RecyclerView?=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adddepartment)
        val depEdit = findViewById<EditText>(R.id.addDepartmentName)
        val addDep = findViewById<Button>(R.id.addDepartment) //button

        staticated.recyclerView=findViewById(R.id.departmentRecycler)
        staticated.recyclerView?.layoutManager=LinearLayoutManager(this)
        staticated.recyclerView?.itemAnimator= DefaultItemAnimator()
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring on updates.
        staticated.recyclerView?.setHasFixedSize(true)
        FetchDepartments(this,"AddDep").execute()


        addDep.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an empty field is rejected; whitespace-only names pass this check and are
                // sent.
                if (TextUtils.isEmpty(depEdit.text.toString())){
                    depEdit.setError("Please Enter Department Name")
                }
                else{
                    AddDeparmentScript(this@Departments).execute(depEdit.text.toString())
                }

            }

        })
    }
    /**
     * onStart runs before onResume on every return to the screen, so both fetches fire each time.
     */
    override fun onResume() {
        super.onResume()
        FetchDepartments(this,"AddDep").execute()
    }

    override fun onStart() {
        super.onStart()
        FetchDepartments(this,"AddDep").execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menuadmin,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.goHome -> {
                val intent = Intent(this, MainActivityAdmin::class.java)
                startActivity(intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
    /**
     * After the default back handling closes this screen, MainActivityAdmin is started as a new
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent=Intent(this,MainActivityAdmin::class.java)
        startActivity(intent)
    }

}
