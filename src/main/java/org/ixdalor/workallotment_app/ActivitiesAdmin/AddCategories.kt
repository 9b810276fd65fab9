/*
 * Shows categories in a RecyclerView and adds a named category through AddCategoriesScript once
 * the name field is non-empty. The RecyclerView lives in the staticated object, and
 * FetchCategories is started with the tag "AddCat" from onCreate, onStart and onResume. The menu
 * and the back key lead to MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.PHPScripts.AddCategoriesScript
import org.ixdalor.workallotment_app.PHPScripts.FetchCategories
import org.ixdalor.workallotment_app.R

class AddCategories : AppCompatActivity() {
    /**
     * One shared reference, reachable without an AddCategories instance and replaced by each
     * onCreate.
     */
    object staticated {
        var recyclerView: RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addcategories)
        val name = findViewById<EditText>(R.id.addCategoryName)
        val addCategory = findViewById<Button>(R.id.addCategory)
        staticated.recyclerView = findViewById<RecyclerView>(R.id.categoryRecycler)
        staticated.recyclerView?.layoutManager = LinearLayoutManager(this)
        staticated.recyclerView?.itemAnimator = DefaultItemAnimator()
        // Declares that changes to the items do not alter the RecyclerView's own size.
        staticated.recyclerView?.setHasFixedSize(true)
        FetchCategories(this, "AddCat").execute()
        addCategory.setOnClickListener {
            if (TextUtils.isEmpty(name.text.toString())) {
                name.error = "Please Enter Category Name"
            } else {
                // The name is sent as typed, and only a fully empty field is rejected, so a name
                // of only spaces passes.
                AddCategoriesScript(this).execute(name.text.toString())
            }
        }
    }

    /**
     * First launch runs onCreate, onStart and onResume in turn, so FetchCategories starts three
     * times; returning from the background starts it from onStart and onResume.
     */
    override fun onStart() {
        super.onStart()
        FetchCategories(this, "AddCat").execute()
    }

    override fun onResume() {
        super.onResume()
        FetchCategories(this, "AddCat").execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menuadmin, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.goHome) {
            // apply on the Unit result just calls finish() after home is launched.
            startActivity(Intent(this, MainActivityAdmin::class.java)).apply {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))
    }

}
