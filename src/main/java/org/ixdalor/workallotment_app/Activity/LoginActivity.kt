/*
 * Signs users in as staff or admin: the spinner choice sets typeS and the id hint, and the button
 * hands id and password to SignIn or SignInAdmin according to typeS. On start it also reads the
 * SignInState preferences and, if a sign-in is stored, opens the matching main screen straight
 * away. The listener is a property, so it already exists when onCreate attaches it to the spinner.
 */
package org.ixdalor.workallotment_app.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import org.ixdalor.workallotment_app.PHPScripts.SignIn
import org.ixdalor.workallotment_app.PHPScripts.SignInAdmin
import org.ixdalor.workallotment_app.R

class LoginActivity : AppCompatActivity() {

    var userId:EditText? = null
    /**
     * Starts as STAFF to match the spinner's first entry until a selection arrives.
     */
    var typeS:String = "STAFF"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        userId = findViewById(R.id.userid)
        val password = findViewById<EditText>(R.id.password)
        val signInButton = findViewById<Button>(R.id.loginButton)
        val typeSpinner = findViewById<Spinner>(R.id.typeSpinner)
        typeSpinner.onItemSelectedListener = listener

        // These strings are compared literally against typeS and the stored type, so renaming them
        // changes which sign-in path runs.
        val userType = arrayListOf<String>("STAFF","ADMIN")
        val userAdaptor = ArrayAdapter(this,android.R.layout.simple_list_item_1,userType)
        userAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        typeSpinner.adapter = userAdaptor

        val sr: SharedPreferences = getSharedPreferences("SignInState", Context.MODE_PRIVATE)
        val isSignIn = sr.getBoolean("isSignIn",false)
        val type = sr.getString("type","none")

        if(isSignIn){
            // Any stored type other than STAFF, including the "none" default, opens the admin
            // screen.
            if (type=="STAFF"){
                startActivity(Intent(this@LoginActivity,MainActivity::class.java))
            }
            else{
                startActivity(Intent(this@LoginActivity,MainActivityAdmin::class.java))
            }
        }

        signInButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only the first empty field gets an error; the request starts only when both are
                // filled.
                if(TextUtils.isEmpty(userId?.text.toString()))
                {
                    userId?.error = "Enter Id To Continue"
                }
                else if(TextUtils.isEmpty(password.text.toString()))
                {
                    password.error = "Enter password to Continue"
                }
                else {
                    if(typeS=="STAFF") {
                        val signIn = SignIn(this@LoginActivity)
                        signIn.execute(userId?.text.toString(), password.text.toString())
                    }
                    else{
                        val signInA = SignInAdmin(this@LoginActivity)
                        signInA.execute(userId?.text.toString(),password.text.toString())
                    }
                }
            }
        })
    }
    var listener: AdapterView.OnItemSelectedListener = object :AdapterView.OnItemSelectedListener{
        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (parent != null && parent.id == R.id.typeSpinner) {
                // Takes the chosen spinner string, so typeS is exactly STAFF or ADMIN.
                typeS = parent.getItemAtPosition(position).toString()
                if(typeS=="STAFF") {
                    userId?.hint ="Enter Staff Id"
                }
                else{
                    // Admins are prompted for an email, staff for a staff id.
                    userId?.hint="Enter Email Id"
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes every activity in this task and System.exit then ends the process,
        // so back leaves the app entirely.
        finishAffinity()
        System.exit(0)
    }
}
