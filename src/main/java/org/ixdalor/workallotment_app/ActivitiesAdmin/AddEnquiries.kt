/*
 * Collects a new enquiry from a staff user and sends it through CreateEnquiry. onCreate binds the
 * form, starts FetchCategories and attaches one shared listener to both spinners. Picking a
 * category clears the course and starts FetchCourses for it, and picking a course records it.
 * Tapping submit copies the text fields into the String fields and checks them in a fixed order,
 * and only when all checks pass does it execute CreateEnquiry with the selections and the staff id
 * from ProfileData.AdminData. The options menu leads back to MainActivityAdmin.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.app.Activity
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
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.PHPScripts.CreateEnquiry
import org.ixdalor.workallotment_app.PHPScripts.FetchCategories
import org.ixdalor.workallotment_app.PHPScripts.FetchCourses
import org.ixdalor.workallotment_app.R

class AddEnquiries : AppCompatActivity() {

    /**
     * The listener is attached only after onCreate sets this, so the !! read in onItemSelected
     * finds it non-null.
     */
    var myActivity: Activity? = null

    /**
     * A Kotlin object is one shared instance, so these spinner references outlive this activity
     * and are replaced each time onCreate runs again.
     */
    object staticated {
        var categorySpinner: Spinner? = null
        var courseSpinner: Spinner? = null
    }
    /**
     * One listener serves both spinners and tells them apart by the view id of parent.
     */
    var listener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (parent?.id) {
                R.id.spinnerCategoryS -> {
                    run {
                        // The placeholder item is skipped, so choosing it keeps the previous
                        // category. With nothing chosen yet, categoryS stays empty and submit
                        // shows the category toast.
                        if (parent.getItemAtPosition(position).toString() != "Select Category") {
                            categoryS = parent.getItemAtPosition(position).toString()
                            // A course of the earlier category no longer applies
                            courseS = ""
                            // Load the courses of the chosen category
                            FetchCourses(myActivity!!, "AsStaff").execute(categoryS)
                        }
                    }
                }
                R.id.spinnerCoursesS -> {
                    // Choosing the placeholder keeps the earlier course, which is empty after a
                    // category change.
                    if (parent.getItemAtPosition(position).toString() != "Select Course") {
                        courseS = parent.getItemAtPosition(position).toString()
                    }
                }
            }
        }
    }

    var submit: Button? = null
    var name: EditText? = null
    var email: EditText? = null
    var phone: EditText? = null
    var fname: EditText? = null
    var address: EditText? = null
    var pincode: EditText? = null

    var categoryS = ""
    var courseS = ""
    var nameS = ""
    var emailS = ""
    var phoneS = ""
    var fnameS = ""
    var addressS = ""
    var pincodeS = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.addenquiryassatff)
        setTitle("Add Enquiry")

        myActivity = this
        staticated.categorySpinner = findViewById(R.id.spinnerCategoryS)
        staticated.courseSpinner = findViewById(R.id.spinnerCoursesS)
        name = findViewById(R.id.nameS)
        email = findViewById(R.id.emailIdS)
        phone = findViewById(R.id.phoneS)
        fname = findViewById(R.id.fnameS)
        address = findViewById(R.id.addressS)
        pincode = findViewById(R.id.pincodeS)
        submit = findViewById(R.id.submitS)

        FetchCategories(this, "AsStaff").execute()
        staticated.categorySpinner?.onItemSelectedListener = listener
        staticated.courseSpinner?.onItemSelectedListener = listener

        // Each tap rereads every field. The else-if chain stops at the first failing check, so
        // only one error is shown per tap.
        submit?.setOnClickListener {
            nameS = name!!.text.toString()
            emailS = email!!.text.toString()
            phoneS = phone!!.text.toString()
            fnameS = fname!!.text.toString()
            addressS = address!!.text.toString()
            pincodeS = pincode!!.text.toString()

            // Email is optional; a missing one is sent as "NA"
            if (TextUtils.isEmpty(emailS)) {
                emailS = "NA"
            }

            if (TextUtils.isEmpty(nameS)) {
                name?.error = "Please Enter Name To Continue"
            } else if (TextUtils.isEmpty(fnameS)) {
                fname?.error = "Please Enter Father Name To Continue"
            } else if (TextUtils.isEmpty(phoneS)) {
                phone?.error = "Please Enter Mobile No. To Continue"
            } else if (phoneS.length in 1..9) {
                phone?.error = "Mobile No. Must be Atleast 10 Digit Long"
            } else if (TextUtils.isEmpty(addressS)) {
                address?.error = "Please Enter Address To Continue"
            } else if (TextUtils.isEmpty(pincodeS)) {
                pincode?.error = "Please Enter Pincode To Continue"
            } else if (pincodeS.length in 1..5) {
                pincode?.error = "Pincode Must be 6 Digit Long"
            } else if (TextUtils.isEmpty(categoryS)) {
                Toast.makeText(this@AddEnquiries, "Please Select Category to Continue", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(courseS)) {
                Toast.makeText(this@AddEnquiries, "Please Select Course to Continue", Toast.LENGTH_SHORT).show()
            } else {
                // Nine strings are passed in this order, and the staff id becomes a string by
                // being concatenated onto an empty string.
                CreateEnquiry(this@AddEnquiries).execute(nameS, fnameS, emailS, phoneS, addressS, pincodeS, categoryS, courseS, "" + ProfileData.AdminData.staff_id)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menuadmin, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Going home starts MainActivityAdmin and finishes this activity, so Back does not return
        // to the half-filled form.
        if (item.itemId == R.id.goHome) {
            startActivity(Intent(this, MainActivityAdmin::class.java))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
