/*
 * Shows a single work item built entirely from intent extras, and loads its document image from
 * the server's workdoc folder with Picasso. The done button sends the item id and the entered
 * remarks to UpdateWorkStatus. The remarks box and done button are hidden when the screen is
 * opened with the admin flag or when the status is 1 or 2. Tapping the image hands the same image
 * address to another app for viewing.
 */
package org.ixdalor.workallotment_app.Activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import org.ixdalor.workallotment_app.PHPScripts.UpdateWorkStatus
import org.ixdalor.workallotment_app.R

class WorkDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workdetail_activity)

        val image : ImageView = findViewById(R.id.workImage)
        val topic : TextView = findViewById(R.id.topic)
        val description : TextView = findViewById(R.id.description)
        val dt : TextView = findViewById(R.id.deadlinetime)
        val dd : TextView = findViewById(R.id.deadlinedate)
        val priority : TextView = findViewById(R.id.priorityT)
        val ct : TextView = findViewById(R.id.compT)
        val compView : LinearLayout = findViewById(R.id.compView)
        val ar : TextView = findViewById(R.id.adminremarks)
        val sr : TextView = findViewById(R.id.staffremarks)
        val staff : TextView = findViewById(R.id.staffT)

        val remarksLayout : LinearLayout = findViewById(R.id.remarksLayout)
        val editRemarks : EditText = findViewById(R.id.editRemarks)
        val doneButton : Button = findViewById(R.id.doneButton)

        // All filling and listeners depend on extras being present. Without extras the views stay
        // as in the layout, and neither the done button nor the image reacts to taps.
        if (intent.extras != null){
            // Bundle.getInt returns 0 for a missing key. So a missing id, priority, status or
            // admin extra becomes 0 rather than null.
            val id : Int? = intent?.extras?.getInt("id")
            val imageS : String? = intent?.extras?.getString("image")
            val topicS : String? = intent?.extras?.getString("topic")
            val descriptionS : String? = intent?.extras?.getString("description")
            val dtS : String? = intent?.extras?.getString("dt")
            val ddS : String? = intent?.extras?.getString("dd")
            val priorityS : Int? = intent?.extras?.getInt("priority")
            val statusS : Int? = intent?.extras?.getInt("status")
            val ctS : String? = intent?.extras?.getString("ct")
            val cdS : String? = intent?.extras?.getString("cd")
            val arS : String? = intent?.extras?.getString("ar")
            val srS : String? = intent?.extras?.getString("sr")
            val verification : Int? = intent?.extras?.getInt("admin")
            val staffS : String? = intent?.extras?.getString("staff")

            // The stored file name is appended to a fixed folder path. A null name becomes the
            // text "null" in the address.
            Picasso.get().load("https://school.example/workallotment/admin/workdoc/${imageS}").into(image)
            topic.text = topicS
            staff.text = staffS
            description.text = descriptionS
            dt.text  = dtS
            dd.text  = ddS
            ar.text  = arS
            sr.text  = srS

            // With an "admin" extra of 1, the screen is read-only: no remarks box and no done
            // button.
            if(verification == 1){
                doneButton.visibility = View.GONE
                remarksLayout.visibility = View.GONE
            }

            // For example, 1 gives orange "Important" and 2 gives red "Urgent". Any other value,
            // including a missing extra that reads as 0, gives blue "Moderate".
            when(priorityS){
                1 ->{
                    priority.setTextColor(Color.rgb(255, 165, 0))
                    priority.text = "Important"
                }
                2 ->{
                    priority.setTextColor(Color.RED)
                    priority.text = "Urgent"
                }
                else ->{
                    priority.setTextColor(Color.BLUE)
                    priority.text = "Moderate"
                }
            }

            // Status 1 reveals the completion row, showing ct and cd joined by a comma and a
            // space. Status 2 hides the actions without showing a completion time. Every other
            // status leaves the layout's defaults.
            when(statusS){
                1 ->{
                    doneButton.visibility = View.GONE
                    compView.visibility = View.VISIBLE
                    ct.text = "$ctS, $cdS"
                    remarksLayout.visibility = View.GONE
                }
                2 ->{
                    doneButton.visibility = View.GONE
                    remarksLayout.visibility = View.GONE
                }
            }

            doneButton?.setOnClickListener {

                // Empty remarks are sent as the placeholder "NA" rather than an empty string. The
                // id is always sent as its decimal text.
                if(TextUtils.isEmpty(editRemarks.text.toString())){
                    val updateWorkStatus = UpdateWorkStatus(this@WorkDetailActivity)
                    updateWorkStatus.execute("$id", "NA")
                }else{
                    val updateWorkStatus = UpdateWorkStatus(this@WorkDetailActivity)
                    updateWorkStatus.execute("$id", editRemarks.text.toString())
                }

            }

            // ACTION_VIEW with an image MIME type lets any installed viewer open the full image.
            // It uses the same address that Picasso loaded.
            image.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(
                        Uri.parse("https://school.example/workallotment/admin/workdoc/${imageS}"),
                        "image/*"
                )
                startActivity(intent)
            }
        }
    }
}
