/*
 * Collects a new admin's name, email, mobile number, department and a yes/no rights flag, checks
 * them and passes them as five strings to AddAdminScript. One selection listener copies spinner
 * choices into departmentS and rights, while the submit handler reads the text fields at click
 * time. FetchDepartments is started with the tag "AddSub" on create, restart and resume, and both
 * the menu's goHome item and the back key lead to MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.PHPScripts.AddAdminScript
import org.ixdalor.workallotment_app.PHPScripts.FetchDepartments
import org.ixdalor.workallotment_app.R

class AddAdmin : AppCompatActivity() {
    /**
     * Starts at 0 and is sent as "1" or "0"; each rights-spinner selection overwrites it.
     */
    var rights = 0
    /**
     * Stays empty until a real department is chosen, and an empty value blocks submission.
     */
    var departmentS = ""
    var nameS = ""
    var emailS = ""
    var phoneS = ""
    /**
     * Both spinners share this listener, which branches on the spinner's view id, so a new spinner
     * needs its own branch here.
     */
    var listener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (parent?.id) {
                R.id.spinnerDepartment -> {
                    // Picking the placeholder leaves departmentS unchanged, so choosing "CS" and
                    // then "Select Department" still submits "CS".
                    if (!parent?.getItemAtPosition(position).toString()
                            .equals("Select Department")
                    ) {
                        departmentS = parent?.getItemAtPosition(position).toString()
                    }
                }

                R.id.spinnerRights -> {
                    // Only the exact string "YES" gives 1; "NO" or any other item gives 0.
                    if (parent?.getItemAtPosition(position).toString().equals("YES")) {
                        rights = 1
                    } else {
                        rights = 0
                    }
                }

            }
        }
    }


    var rightsSpinner: Spinner? = null
    var email: EditText? = null
    var phone: EditText? = null
    var name: EditText? = null
    var submit: Button? = null

    /**
     * As a Kotlin object, depSpinner is one shared reference reachable without an AddAdmin
     * instance, and each onCreate replaces it with the newest activity's spinner.
     */
    object staticated {
        var depSpinner: Spinner? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addadmin)


        staticated.depSpinner = findViewById<Spinner>(R.id.spinnerDepartment)
        rightsSpinner = findViewById<Spinner>(R.id.spinnerRights)
        email = findViewById<EditText>(R.id.subemailId)
        phone = findViewById<EditText>(R.id.subphone)
        submit = findViewById<Button>(R.id.submitSub)
        name = findViewById<EditText>(R.id.subname)

        if (staticated.depSpinner != null)
            staticated.depSpinner!!.onItemSelectedListener = listener
        if (rightsSpinner != null)
            rightsSpinner!!.onItemSelectedListener = listener

        val rightsList: MutableList<String>
        rightsList = ArrayList()

        // YES sits at position 0, the spinner's starting position.
        rightsList.add("YES")
        rightsList.add("NO")
        val dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, rightsList
        )


        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        rightsSpinner?.adapter = dataAdapter
        FetchDepartments(this, "AddSub").execute()

        // Checks run in order and stop at the first failure, so one click shows at most one error.
        submit?.setOnClickListener {
            emailS = email?.text?.toString()!!
            phoneS = phone?.text?.toString()!!
            nameS = name?.text?.toString()!!
            if (TextUtils.isEmpty(nameS)) {
                name?.error = "Please Enter Name To Continue"

            } else if (TextUtils.isEmpty(emailS)) {
                email?.error = "Please Enter Email To Continue"

            } else if (TextUtils.isEmpty(phoneS)) {
                phone?.error = "Please Enter Mobile No. To Continue"

            } else if (phoneS.length in 1..9) {
                phone?.error = "Mobile No. Must be Atleast 10 Digit Long"

            } else if (TextUtils.isEmpty(departmentS)) {
                Toast.makeText(this, "Please Select Department to Continue", Toast.LENGTH_SHORT)
                    .show()
            } else {
                AddAdminScript(this).execute(
                    nameS, emailS, phoneS, departmentS, rights.toString()
                )
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        FetchDepartments(this, "AddSub").execute()
    }

    /**
     * On first launch, onCreate and onResume both start FetchDepartments; after a restart,
     * onRestart and onResume each start it again.
     */
    override fun onResume() {
        super.onResume()
        FetchDepartments(this, "AddSub").execute()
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
            // startActivity returns Unit, so apply just calls finish() right after the launch.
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
