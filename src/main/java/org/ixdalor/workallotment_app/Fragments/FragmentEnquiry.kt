/*
 * Collects a new enquiry from a staff member and sends it through CreateEnquiry. The host activity
 * is captured in onAttach and then used for the title, for FetchCategories when the view is built,
 * and for later calls. The two spinners live in the nested object, while the text fields are
 * instance properties. One shared listener records the chosen category and course, and a category
 * change starts FetchCourses. The submit handler reads every field, validates them in a fixed
 * order, and only then sends nine positional strings ending with the stored staff id.
 */
package org.ixdalor.workallotment_app.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.ixdalor.workallotment_app.PHPScripts.CreateEnquiry
import org.ixdalor.workallotment_app.PHPScripts.FetchCategories
import org.ixdalor.workallotment_app.PHPScripts.FetchCourses
import org.ixdalor.workallotment_app.R

class FragmentEnquiry : Fragment() {
    /**
     * Set in onAttach, which runs before onCreate, so every !! on it below relies on the fragment
     * being attached.
     */
    var myActivity: Activity? = null
    var fname: EditText? = null
    var address: EditText? = null
    var pincode: EditText? = null
    /**
     * categoryS and courseS stay empty until the listener sees a real choice, and the submit
     * checks treat empty as nothing selected.
     */
    var categoryS: String = ""
    var courseS: String = ""
    var nameS: String = ""
    var emailS: String = ""
    var phoneS: String = ""
    var fnameS: String = ""
    var addressS: String = ""
    var pincodeS: String = ""

    var email: EditText? = null
    var phone: EditText? = null
    var submit: Button? = null
    var name: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myActivity!!.setTitle("Add Enquiry")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentLayout = inflater.inflate(R.layout.fragment_enquiry, container, false)
        staticated.categorySpinner = fragmentLayout.findViewById(R.id.spinnerCategory)
        staticated.courseSpinner = fragmentLayout.findViewById(R.id.spinnerCourses)
        email = fragmentLayout.findViewById(R.id.emailId)
        phone = fragmentLayout.findViewById(R.id.phone)
        fname = fragmentLayout.findViewById(R.id.fname)
        address = fragmentLayout.findViewById(R.id.address)
        pincode = fragmentLayout.findViewById(R.id.pincode)
        submit = fragmentLayout.findViewById(R.id.submit)
        name = fragmentLayout.findViewById(R.id.name)

        FetchCategories(myActivity!!, "").execute()

        return fragmentLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        staticated.categorySpinner?.onItemSelectedListener = listener
        staticated.courseSpinner?.onItemSelectedListener = listener

        submit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Each !! throws if its view was not found in the inflated layout.
                emailS = email?.text?.toString()!!
                phoneS = phone?.text?.toString()!!
                fnameS = fname?.text?.toString()!!
                addressS = address?.text?.toString()!!
                pincodeS = pincode?.text?.toString()!!
                nameS = name?.text?.toString()!!

                // Email is optional
                if (TextUtils.isEmpty(emailS)) {
                    // This runs before validation, so a blank email never fails a check and is
                    // sent as NA.
                    emailS = "NA"
                }

                when {
                    // Checks run top to bottom. The first failure marks its field or shows a toast
                    // and returns, so one tap reports only one problem.
                    TextUtils.isEmpty(nameS) -> {
                        name?.error = "Please Enter Name To Continue"
                        return
                    }
                    TextUtils.isEmpty(fnameS) -> {
                        fname?.error = "Please Enter Father Name To Continue"
                        return
                    }
                    TextUtils.isEmpty(phoneS) -> {
                        phone?.error = "Please Enter Mobile No. To Continue"
                        return
                    }
                    // Empty input was caught above, so this rejects 1 to 9 characters: 98765
                    // fails, while any text of ten or more characters passes.
                    phoneS.length in 1..9 -> {
                        phone?.error = "Mobile No. Must be Atleast 10 Digit Long"
                        return
                    }
                    TextUtils.isEmpty(addressS) -> {
                        address?.error = "Please Enter Address To Continue"
                        return
                    }
                    TextUtils.isEmpty(pincodeS) -> {
                        pincode?.error = "Please Enter Pincode To Continue"
                        return
                    }
                    // Same pattern for pincode: 12345 fails and 123456 passes.
                    pincodeS.length in 1..5 -> {
                        pincode?.error = "Pincode Must be 6 Digit Long"
                        return
                    }
                    TextUtils.isEmpty(categoryS) -> {
                        Toast.makeText(
                            myActivity!!, "Please Select Category to Continue",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    TextUtils.isEmpty(courseS) -> {
                        Toast.makeText(
                            myActivity!!, "Please Select Course to Continue",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                }

                val signInState = myActivity?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)
                // Defaults to 0 when no id is stored. A null activity gives null, which is sent as
                // the text null.
                val staffid = signInState?.getInt("staffid",0)
                // The arguments are positional, so CreateEnquiry receives them in exactly this
                // order, with the staff id last as a string.
                CreateEnquiry(myActivity!!).execute(
                    nameS, fnameS, emailS, phoneS, addressS, pincodeS, categoryS, courseS, "$staffid"
                )
            }

        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host context is not an Activity.
        myActivity = context as Activity
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both overloads store the host, so myActivity is set whichever one the framework calls.
        this.myActivity = activity
    }

    /**
     * This is initialised with the instance, before onActivityCreated attaches it to both
     * spinners. One object serves both spinners and tells them apart by the parent's view id.
     */
    var listener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
            val id = parent?.id
            when (id) {
                R.id.spinnerCategory -> {
                    // Picking the item whose text is Select Category leaves the stored category,
                    // course and course list unchanged.
                    if (parent!!.getItemAtPosition(position).toString() != "Select Category") {
                        categoryS = parent.getItemAtPosition(position).toString()
                        // A course of the earlier category no longer applies
                        courseS = ""
                        // Courses are requested for the newly chosen category name.
                        FetchCourses(myActivity!!, "").execute(categoryS)
                    }
                }
                R.id.spinnerCourses -> {
                    // Picking Select Course keeps any earlier course choice.
                    if (parent!!.getItemAtPosition(position).toString() != "Select Course") {
                        courseS = parent.getItemAtPosition(position).toString()
                    }
                }
            }

        }

    }

    /**
     * These spinner references are shared by all instances and replaced each time a view is
     * created.
     */
    object staticated {
        var categorySpinner: Spinner? = null
        var courseSpinner: Spinner? = null
    }
}
