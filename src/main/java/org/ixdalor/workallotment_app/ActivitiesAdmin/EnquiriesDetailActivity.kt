/*
 * Shows one enquiry's details, taken from the launching intent's extras, and lets the admin submit
 * an enrollment id for it. onCreate first binds the views and fills them from the extras. It then
 * switches to the converted layout when the "converted" extra is 1. The button handler checks the
 * typed enrollment id and passes it, with the enquiry id, to UpdateEnquiry. The options menu leads
 * back to MainActivityAdmin.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.PHPScripts.UpdateEnquiry
import org.ixdalor.workallotment_app.R

class EnquiriesDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activitydetails_enquiry)

        val stdId             : TextView  = findViewById(R.id.stdId)
        val stdName           : TextView  = findViewById(R.id.stdName)
        val stdFname          : TextView  = findViewById(R.id.stdFname)
        val stdAddress        : TextView = findViewById(R.id.stdAddress)
        val stdMob            : TextView  = findViewById(R.id.stdMob)
        val stdEmail          : TextView  = findViewById(R.id.stdEmail)
        val stdPincode        : TextView  = findViewById(R.id.stdPincode)
        val stdCategory       : TextView  = findViewById(R.id.stdCategory)
        val stdCourse         : TextView  = findViewById(R.id.stdCourse)
        val stdStaff          : TextView  = findViewById(R.id.stdStaff)
        val stdDate           : TextView  = findViewById(R.id.stdDate)
        val convDate          : TextView  = findViewById(R.id.convDate)
        val editEnrollment    : EditText  = findViewById(R.id.editEnrollment)
        val convButton        : Button = findViewById(R.id.convButton)
        val enrollLayout      : LinearLayout = findViewById(R.id.enrollLayout)
        val convView          : LinearLayout = findViewById(R.id.convView)

        // Each extra is copied into its TextView. getString returns null for a missing key and
        // getInt returns 0, so a missing id shows as "0".
        if(intent.extras!= null){
            stdId.text     = intent?.extras?.getInt("id").toString()
            stdName.text   = intent?.extras?.getString("name")
            stdFname.text  = intent?.extras?.getString("fname")
            stdAddress.text   = intent?.extras?.getString("address")
            stdMob.text    = intent?.extras?.getString("mobile")
            stdEmail.text  = intent?.extras?.getString("email")
            stdCategory.text   = intent?.extras?.getString("category")
            stdCourse.text = intent?.extras?.getString("course")
            stdStaff.text  = intent?.extras?.getString("staff")
            stdDate.text   = intent?.extras?.getString("date")
            stdPincode.text   = intent?.extras?.getString("pincode")
            convDate.text     = intent?.extras?.getString("convert_date")
        }
        if (intent != null) {
            if(intent.extras!= null){
                // Any other value keeps the layout's own visibility, including an absent key,
                // which reads as 0. In that case the enrollment input and the button stay on
                // screen.
                if(intent.extras!!.getInt("converted")== 1){
                    convView.visibility = View.VISIBLE
                    enrollLayout.visibility = View.GONE
                    convButton.visibility = View.GONE
                }
            }
        }

        if(convButton!=null) {
            convButton.setOnClickListener {
                // TextUtils.isEmpty rejects only zero-length text, so whitespace passes. On
                // rejection the field shows an error and no update starts. Otherwise UpdateEnquiry
                // gets the id as a string plus the typed text: id 42 and "E100" give execute("42",
                // "E100"). With no extras, the id argument becomes the string "null".
                if (TextUtils.isEmpty(editEnrollment.text.toString()))
                    editEnrollment.error = "Please Enter Enrollment Id To Continue"
                else
                    UpdateEnquiry(this).execute(intent?.extras?.getInt("id").toString(),editEnrollment.text.toString())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menuadmin, menu)
        return true
    }

    /**
     * goHome opens MainActivityAdmin and finishes this screen, and returning true marks the item
     * handled. Every other item goes to the default handling.
     */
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
}
