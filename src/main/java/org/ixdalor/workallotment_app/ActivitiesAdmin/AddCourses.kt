/*
 * Adds a course under a chosen category through AddCourseScript and shows courses in a
 * RecyclerView. A listener on the category spinner copies the chosen item into catS, and the add
 * button checks catS together with the name field before sending. Both views live in the
 * staticated object. FetchCategories with the tag "AddCourse" and FetchCourses with the argument
 * "Empty" start together on create, start and resume. The menu and the back key lead to
 * MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.PHPScripts.AddCourseScript
import org.ixdalor.workallotment_app.PHPScripts.FetchCategories
import org.ixdalor.workallotment_app.PHPScripts.FetchCourses
import org.ixdalor.workallotment_app.R

class AddCourses : AppCompatActivity() {
    /**
     * Empty until a real category is chosen, and an empty value blocks adding a course.
     */
    var catS = ""
    /**
     * Shared singleton references, overwritten by each onCreate.
     */
    object staticated {
        var catSpinner: Spinner? = null
        var recyclerView: RecyclerView? = null
    }

    var listener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (parent?.id) {
                R.id.selectCatSpinner -> {
                    // Choosing the placeholder keeps the previous pick, so once catS is set it
                    // never goes back to empty.
                    if (!parent?.getItemAtPosition(position).toString()
                            .equals("Select Category")
                    ) {
                        catS = parent?.getItemAtPosition(position).toString()

                    }
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addcourses)
        val name = findViewById<EditText>(R.id.addCourseName)
        val addCourse = findViewById<Button>(R.id.addCourse)
        staticated.catSpinner = findViewById<Spinner>(R.id.selectCatSpinner)
        staticated.recyclerView = findViewById<RecyclerView>(R.id.courseRecycler)
        staticated.recyclerView?.layoutManager = LinearLayoutManager(this)
        staticated.recyclerView?.itemAnimator = DefaultItemAnimator()
        staticated.recyclerView?.setHasFixedSize(true)

        if (staticated.catSpinner != null)
            staticated.catSpinner!!.onItemSelectedListener = listener

        FetchCategories(this, "AddCourse").execute()
        FetchCourses(this, "AddCourse").execute("Empty")

        // The name is checked before the category, so a missing name shows its field error and no
        // toast.
        addCourse.setOnClickListener {
            if (TextUtils.isEmpty(name.text.toString())) {
                name.error = "Please Enter Course Name"
            } else if (TextUtils.isEmpty(catS)) {
                Toast.makeText(this, "Please Select Category to Continue.", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // Sends the name, then the category, in that order.
                AddCourseScript(this).execute(name.text.toString(), catS)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FetchCategories(this, "AddCourse").execute()
        FetchCourses(this, "AddCourse").execute("Empty")
    }

    /**
     * onCreate, onStart and onResume all run on first launch, so each fetch starts three times
     * before the user does anything.
     */
    override fun onStart() {
        super.onStart()
        FetchCategories(this, "AddCourse").execute()
        FetchCourses(this, "AddCourse").execute("Empty")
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
            startActivity(Intent(this, MainActivityAdmin::class.java)).apply {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Default back handling runs first, and then the admin home screen is started.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivityAdmin::class.java))
    }

}
