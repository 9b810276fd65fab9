/*
 * Lets a signed-in user set a new password: both fields must be filled and equal before
 * UpdatePassword is started with the stored staff id and the new password. The id is read from the
 * SignInState preferences at click time, so it reflects whatever is stored when the button is
 * pressed.
 */
package org.ixdalor.workallotment_app.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.ixdalor.workallotment_app.PHPScripts.UpdatePassword
import org.ixdalor.workallotment_app.R

class ChangePassword : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changepassword)
        val password = findViewById<EditText>(R.id.enterP)
        val passwordAgain = findViewById<EditText>(R.id.enterPAgain)
        val updatePassword = findViewById<Button>(R.id.updatePassword)
        updatePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sr: SharedPreferences =
                    getSharedPreferences("SignInState", Context.MODE_PRIVATE)
                // Falls back to 0 when no staff id has been stored.
                val staffid = sr.getInt("staffid", 0)
                // The checks run in order and only the first failing one marks a field, e.g. "abc"
                // then "abd" passes both emptiness checks and sets the mismatch error on the
                // second field.
                if (TextUtils.isEmpty(password.text.toString())) {
                    password.error = "Enter Password To Continue"
                } else if (TextUtils.isEmpty(passwordAgain.text.toString())) {
                    passwordAgain.error = "Enter Password To Continue"
                } else if (password.text.toString() != passwordAgain.text.toString()) {
                    passwordAgain.error = "Both Password Doesn't Match"
                } else {
                    val update = UpdatePassword(this@ChangePassword)
                    update.execute("" + staffid, password.text.toString())
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
    }
}
