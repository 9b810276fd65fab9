/*
 * Collects a new staff member's name, email, designation, phone, department and enquiry-rights
 * flag, then hands them to AddStaffScript. A "MASTER" admin starts FetchDepartments and picks a
 * department and rights through the two spinners, which share one listener that writes departmentS
 * and rights. For any other role, those spinners and their labels are hidden, and both values are
 * copied from ProfileData.AdminData. The submit handler reads the four text fields and checks them
 * in a fixed order. It starts the script only when every check passes. The home menu item and the
 * back key both lead to MainActivityAdmin.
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.PHPScripts.AddStaffScript
import org.ixdalor.workallotment_app.PHPScripts.FetchDepartments
import org.ixdalor.workallotment_app.R

class AddStaff : AppCompatActivity() {

    /**
     * Starts empty, so the submit checks refuse to send until a department is picked on the
     * spinner or copied from the admin's role in onCreate.
     */
    var departmentS: String = ""
    /**
     * The department spinner lives in an object, so it can be reached as
     * AddStaff.staticated.depSpinner without an activity instance; each onCreate overwrites it
     * with the current layout's view.
     */
    object staticated {
        var depSpinner:Spinner?=null
    }
    var email:EditText?=null
    var phone: EditText?=null
    var rightsSpinner: Spinner?=null
    var submit: Button?=null
    /**
     * Sent to the script as its string form: 1 when the rights spinner shows "YES", 0 otherwise;
     * non-MASTER admins get their own enquiry value instead.
     */
    var rights: Int=0
    var name:EditText?=null
var designation:EditText?=null
    var nameS: String= ""
    var emailS: String=""
    var phoneS: String=""
    var desS: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addstaff)


        staticated.depSpinner=findViewById(R.id.spinnerDepartmentS)
        rightsSpinner=findViewById(R.id.spinnerRightsS)

        val departmentT=findViewById<TextView>(R.id.spinnerDepartmentSText)
        val rightsT=findViewById<TextView>(R.id.spinnerRightsSText)

        email = findViewById(R.id.emailStaff)
        phone = findViewById(R.id.phoneStaff)
        submit = findViewById(R.id.submitStaff)
        name=findViewById(R.id.nameStaff)
        designation=findViewById(R.id.desStaff)



            // One listener object serves both spinners and tells them apart by view id in
            // onItemSelected.
            staticated.depSpinner?.onItemSelectedListener=listener
            rightsSpinner?.onItemSelectedListener=listener


        // The listener compares against the exact text "YES", so renaming these labels changes
        // which choice maps to 1.
        val rightsList = arrayListOf("YES","NO")
        val dataAdapter= ArrayAdapter(this,android.R.layout.simple_list_item_1,rightsList)

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        rightsSpinner?.adapter=dataAdapter



        // Only the "MASTER" role chooses a department; any other role string is itself used as the
        // department name sent with the new staff member.
        if(ProfileData.AdminData.role == "MASTER"){
            FetchDepartments(this, "AddStaff").execute()

        }else{
            staticated.depSpinner?.visibility=View.GONE
            rightsSpinner?.visibility=View.GONE
            departmentT?.visibility=View.GONE
            rightsT?.visibility=View.GONE
            departmentS = ProfileData.AdminData.role
            rights = ProfileData.AdminData.enquiry
        }
        submit?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                emailS = email?.text?.toString()!!
                phoneS = phone?.text?.toString()!!

                nameS = name?.text?.toString()!!
                desS = designation?.text?.toString()!!

                // Checks run top to bottom and only the first failure is reported; with both name
                // and email empty, only the name field shows an error.
                if (TextUtils.isEmpty(nameS)){
                    name?.setError("Please Enter Name To Continue")
                }
                else if (TextUtils.isEmpty(emailS)){
                    email?.setError("Please Enter Email To Continue")}
                else if (TextUtils.isEmpty(desS)){
                    designation?.setError("Please Enter Designation To Continue")}
                else if (TextUtils.isEmpty(phoneS)){
                    phone?.setError("Please Enter Mobile No. To Continue")}
                else if (phoneS.length in 1..9){
                    phone?.setError("Mobile No. Must be Atleast 10 Digit Long")}
                else if (TextUtils.isEmpty(departmentS)){
                    Toast.makeText(this@AddStaff, "Please Select Department to Continue", Toast.LENGTH_SHORT).show()
                }
                else{
                    // Argument order is name, email, phone, department, rights, designation.
                    AddStaffScript(this@AddStaff).execute(nameS,emailS,phoneS,departmentS,rights.toString(), desS)
                }
            }

        })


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
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so MainActivityAdmin is opened as a new screen
        // rather than returned to.
        val intent=Intent(this,MainActivityAdmin::class.java)
        startActivity(intent)
    }

    var listener = object : AdapterView.OnItemSelectedListener{
        override fun onNothingSelected(p0: AdapterView<*>?) {
            TODO("not implemented")
        }

        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

            when(p0?.id){
                R.id.spinnerDepartmentS ->{
                    // Picking the "Select Department" placeholder leaves departmentS as it was, so
                    // an earlier real choice is kept.
                    if(   p0.getItemAtPosition(p2).toString().equals("Select Department")){
                    }
                    else{
                        departmentS = p0.getItemAtPosition(p2).toString()

                    }
                }
                R.id.spinnerRightsS ->{
                    // Any label other than "YES" sets rights to 0.
                    if(p0.getItemAtPosition(p2).toString()=="YES"){
                        rights = 1
                    }
                    else{
                        rights = 0
                    }
                }
            }
        }


    }
}
