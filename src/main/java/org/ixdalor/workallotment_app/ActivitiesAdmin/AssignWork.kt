/*
 * Lets an admin assign a task to a staff member and posts it to a PHP endpoint from a background
 * task. The task carries a topic, description, deadline date and time, priority, department and an
 * attached image or PDF. A "MASTER" admin first gets the department list, and each department pick
 * starts FetchStaffs for that department. Other roles use their role as the department and fetch
 * its staff at once. Spinner picks, the two picker dialogs and onActivityResult store values in
 * the activity's fields. The submit handler validates those fields in order and passes ten strings
 * to MyAsyncTask. On a "Success" reply, the task messages every staff entry with the chosen name
 * and then opens ViewWork.
 */
package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.kosalgeek.android.photoutil.GalleryPhoto
import com.kosalgeek.android.photoutil.ImageBase64
import com.kosalgeek.android.photoutil.ImageLoader

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar

import org.apache.http.HttpResponse
import org.apache.http.NameValuePair
import org.apache.http.client.HttpClient
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.Activity.MainActivityAdmin
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.PHPScripts.FetchDepartments
import org.ixdalor.workallotment_app.PHPScripts.FetchStaffs
import org.ixdalor.workallotment_app.R
import org.ixdalor.workallotment_app.Services.MessageService

/**
 * Top-level so that both AssignWork and the nested MyAsyncTask can set it: it shows a tick once a
 * file is chosen and the cancel image after a successful post.
 */
private var selectStatus : ImageView? = null

class AssignWork : AppCompatActivity() {
    private var submit: Button? = null
    private var topic: EditText? = null
    private var desc: EditText? = null
    private var departmentS = ""
    private var staffS = ""
    /**
     * Priority code sent to the server: 1 for "Important", 2 for "Urgent", 3 for anything else
     * ("Moderate").
     */
    private var priorityS = 1
    private var topicS = ""
    /**
     * Decides which picker the attach area opens and how the file is sent; it matches the first
     * entry of the file-type spinner, which onCreate hides.
     */
    private var fileTypeS = "IMAGE"
    private var decS: String = ""
    /**
     * Deadline date as dd-MM-yyyy, filled by dateListener; dtS holds the time as hour:minute from
     * the time dialog.
     */
    private var ddS: String = ""
    var dtS = ""

    private var galleryPhoto = GalleryPhoto(this)
    /**
     * "NA" is what gets sent for the file when the user submits without picking one, both here and
     * in encodedImage.
     */
    private var photoPath = "NA"
    private var encodedImage = "NA"
    /**
     * Request code that routes onActivityResult into the image branch; the PDF picker uses 102 and
     * falls into the else branch.
     */
    private val GALLERY_REQUEST = 22131
    private var dateT: TextView? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val inflater = menuInflater
        inflater.inflate(R.menu.menuadmin, menu)

        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.goHome -> {
                startActivity(Intent(this, MainActivityAdmin::class.java))
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        startActivity(Intent(this, MainActivityAdmin::class.java))

    }

    /**
     * The four spinners live in an object, reachable as AssignWork.staticated without an instance;
     * every onCreate replaces them with this layout's views.
     */
    object staticated {
        var depSpinner: Spinner? = null
        var staffSpinner: Spinner? = null
        var prioritySpinner: Spinner? = null
        var typeSpinner: Spinner? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.assignwork)

        staticated.depSpinner = findViewById(R.id.spinnerDepartmentA)
        staticated.staffSpinner = findViewById(R.id.spinnerStaffA)
        staticated.prioritySpinner = findViewById(R.id.spinnerPriorityA)
        staticated.typeSpinner = findViewById(R.id.spinnerFileType)
        selectStatus = findViewById(R.id.selectStatus)
        topic = findViewById(R.id.topicWork)
        desc = findViewById(R.id.descWork)
        submit = findViewById(R.id.submitWork)
        staticated.typeSpinner?.visibility = View.GONE

        var departmentT: TextView = findViewById(R.id.spinnerDepartmentText)
        var deadlineDate: LinearLayout = findViewById(R.id.deadlinedateWork)
        var deadlineTime: LinearLayout = findViewById(R.id.deadlinetimeWork)
        var imageSelect: RelativeLayout = findViewById(R.id.selectImageWork)
        dateT = findViewById(R.id.deadlinedateText)
        var timeT: TextView = findViewById(R.id.deadlinetimeText)

        // A "MASTER" admin picks the department, and staff are fetched after that pick; other
        // roles are fixed to their own role as department and fetch staff immediately.
        if (ProfileData.AdminData.role == "MASTER") {
            FetchDepartments(this, "AssignWork").execute()
        } else {
            staticated.depSpinner?.visibility = View.GONE
            departmentT.visibility = View.GONE
            departmentS = ProfileData.AdminData.role
            FetchStaffs(this, "assign").execute(ProfileData.AdminData.role)
        }

        // One listener handles all four spinners, telling them apart by view id.
        staticated.depSpinner?.onItemSelectedListener = listener
        staticated.staffSpinner?.onItemSelectedListener = listener
        staticated.prioritySpinner?.onItemSelectedListener = listener
        staticated.typeSpinner?.onItemSelectedListener = listener

        //Priority Adapter
        val priorityList = arrayListOf<String>("Important", "Urgent", "Moderate")
        // The listener matches these exact labels to priority codes 1 and 2, with any other label
        // giving 3, so renaming a label changes its code.
        val priotitySpinnerAdapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, priorityList)
        priotitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        staticated.prioritySpinner?.adapter = priotitySpinnerAdapter

        //File Type Adapter
        val fileTypeList = arrayListOf<String>("IMAGE", "PDF")
        val fileTypeSpinnerAdapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileTypeList)
        fileTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        staticated.typeSpinner?.adapter = fileTypeSpinnerAdapter


        //Selecting Deadline Date
        deadlineDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val cal = Calendar.getInstance()
                val year = cal.get(Calendar.YEAR)
                val month = cal.get(Calendar.MONTH)
                val day = cal.get(Calendar.DAY_OF_MONTH)

                // The dialog opens on today's date; the chosen date reaches dateListener.
                val dpd = DatePickerDialog(
                    this@AssignWork,
                    dateListener,
                    year,
                    month,
                    day
                )

                val datePicker = dpd.datePicker
                // A minimum of one second before now stops earlier days from being picked while
                // today stays selectable.
                datePicker.minDate = System.currentTimeMillis() - 1000
                dpd.show()
            }

        })

        //Selecting Image
        imageSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Images use the photo library's gallery intent under GALLERY_REQUEST; any other
                // type opens a generic content picker restricted to "application/pdf" with code
                // 102.
                if (fileTypeS == "IMAGE") {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST)
                } else {
                    var intent: Intent = Intent()
                    intent.action = Intent.ACTION_GET_CONTENT
                    intent.setType("application/pdf")
                    startActivityForResult(intent, 102)
                }
            }

        })

        //Selecting Deadline Time
        deadlineTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val cal = Calendar.getInstance()
                val hour = cal.get(Calendar.HOUR_OF_DAY)
                val min = cal.get(Calendar.MINUTE)
                // The final true selects 24-hour mode, so hourOfDay runs 0 to 23.
                val tpd = TimePickerDialog(
                    this@AssignWork,
                    object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                            // Minutes are not zero-padded: 9:05 is shown and sent as "9:5".
                            timeT.text = hourOfDay.toString() + ":" + minute
                            dtS = "" + hourOfDay + ":" + minute

                        }
                    },
                    hour,
                    min,
                    true
                )

                tpd.show()
            }

        })



        //Submit Data
        submit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                topicS = topic?.text?.toString()!!
                decS = desc?.text?.toString()!!


                // Only the first failing check is reported; departmentS is checked last because
                // non-MASTER admins already have it set in onCreate.
                if (TextUtils.isEmpty(topicS))
                    topic?.setError("Please Enter Topic To Continue")
                else if (TextUtils.isEmpty(decS))
                    desc?.setError("Please Enter Description To Continue")
                else if (TextUtils.isEmpty(staffS))
                    Toast.makeText(
                        this@AssignWork,
                        "Please Select Staff to Continue",
                        Toast.LENGTH_SHORT
                    ).show()
                else if (TextUtils.isEmpty(ddS))
                    Toast.makeText(
                        this@AssignWork,
                        "Please Select Deadline Date to Continue",
                        Toast.LENGTH_SHORT
                    ).show()
                else if (TextUtils.isEmpty(dtS))
                    Toast.makeText(
                        this@AssignWork,
                        "Please Select Deadline Time to Continue",
                        Toast.LENGTH_SHORT
                    ).show()
                else if (TextUtils.isEmpty(departmentS))
                    Toast.makeText(
                        this@AssignWork,
                        "Please Select Department to Continue",
                        Toast.LENGTH_SHORT
                    ).show()
                else {
                    var task = MyAsyncTask(this@AssignWork)
                    // Both calls use the same order; only the ninth argument differs: the base64
                    // image text for images, or the stored PDF path string for PDFs.
                    if (fileTypeS == "IMAGE") {
                        task.execute(
                            topicS,
                            decS,
                            ddS,
                            dtS,
                            staffS,
                            priorityS.toString(),
                            departmentS,
                            "Mob",
                            encodedImage,
                            fileTypeS
                        )
                    } else {
                        task.execute(
                            topicS,
                            decS,
                            ddS,
                            dtS,
                            staffS,
                            priorityS.toString(),
                            departmentS,
                            "Mob",
                            photoPath,
                            fileTypeS
                        )
                    }
                }
            }
        })
    }

    private val listener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            when (parent?.id) {
                R.id.spinnerDepartmentA -> {
                    // The "Select Department" placeholder does nothing; any real department is
                    // stored and starts a new FetchStaffs for it.
                    if (parent.getItemAtPosition(position).toString().equals("Select Department"))
                    else {
                        departmentS = parent.getItemAtPosition(position).toString()
                        // staffS is not cleared here, so a staff name picked under a previous
                        // department stays selected until the staff spinner reports a new pick.
                        FetchStaffs(this@AssignWork, "assign").execute(departmentS)
                    }
                }
                R.id.spinnerStaffA -> {
                    if (parent.getItemAtPosition(position).toString().equals("Select Staff"))
                    else
                        staffS = parent.getItemAtPosition(position).toString()
                }
                R.id.spinnerPriorityA -> {
                    // "Important" maps to 1 and "Urgent" to 2; every other label, including
                    // "Moderate", maps to 3.
                    priorityS = if (parent.getItemAtPosition(position).toString() == "Important")
                        1
                    else if (parent.getItemAtPosition(position)
                            .toString() == "Urgent"
                    ) 2 else 3
                }
                R.id.spinnerFileType -> {
                    // Stores the label text as-is ("IMAGE" or "PDF"), which is also sent to the
                    // server as the type field.
                    fileTypeS = parent.getItemAtPosition(position).toString()
                }
            }

        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            TODO("not implemented")
        }
    }

    /**
     * Builds a Calendar from now, replaces its year, month and day with the picked ones, then
     * formats, shows and stores it as ddS.
     */
    private var dateListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            view.minDate = System.currentTimeMillis() - 1000

            // Calendar months are zero-based, and monthOfYear is passed through unchanged, so
            // index 0 formats as "01" under the MM pattern.
            val myCal = Calendar.getInstance()
            myCal.set(Calendar.YEAR, year)
            myCal.set(Calendar.MONTH, monthOfYear)
            myCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val myFormat = "dd-MM-yyyy"
            val sdf = SimpleDateFormat(myFormat)
            val date = sdf.format(myCal.time)
            dateT?.text = date
            ddS = date

        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY_REQUEST) {
            try {
                // A missing result URI or an unresolved path throws here, skipping the tick and
                // leaving the previous encodedImage in place.
                var PhotoUri = data?.data ?: throw NullPointerException()
                galleryPhoto.setPhotoUri(PhotoUri)
                photoPath = galleryPhoto.path ?: throw NullPointerException()
                // The bitmap is loaded at a requested 512x512 size before base64 encoding; the
                // encoded string is what the form's image field carries.
                var loader: ImageLoader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                encodedImage = ImageBase64.encode(loader.bitmap)
                selectStatus?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", PhotoUri.toString())
                Log.e("PhotoPath", photoPath)
                Log.e("EncodedPhotoPath", encodedImage)
            } catch (ex: FileNotFoundException) {
                Toast.makeText(
                    getApplicationContext(),
                    "Something Wrong while choosing photos",
                    Toast.LENGTH_SHORT
                ).show();
            }

        } else {
            // Every request code other than GALLERY_REQUEST lands here, including 102. The content
            // URI's string is wrapped in a File, and its absolute path becomes the value sent for
            // the PDF.
            val f: File = File(data?.data.toString())
            photoPath = f.getAbsolutePath()
            selectStatus?.setBackgroundResource(R.drawable.tick)

            Log.e("PdfUri", data?.data.toString())
            Log.e("PDFPath", photoPath)
        }
    }


    /**
     * Background task that holds the ten submitted values, shows a progress dialog and posts the
     * form off the main thread. On the UI thread it then either reports success and notifies
     * staff, or shows an error toast.
     */
    private class MyAsyncTask(context: Context) : AsyncTask<String, Void, String>() {
        var context: Context? = context
        var dialog: Dialog? = null
        var responseString: String = ""
        var topic: String = ""
        var desc: String = ""
        var dd: String = ""
        var dt: String = ""
        var priority: String = ""
        var dep: String = ""
        var from: String = ""
        var image: String = ""
        var staff: String = ""
        var fileType: String = ""

        /**
         * Expects exactly ten params in the order the submit handler passes them: topic,
         * description, date, time, staff, priority, department, source, file, type.
         */
        override fun doInBackground(vararg params: String): String? {
            topic = params[0]
            desc = params[1]
            dd = params[2]
            dt = params[3]
            staff = params[4]
            priority = params[5]
            dep = params[6]
            from = params[7]
            image = params[8]
            fileType = params[9]

            // Network I/O runs here because doInBackground executes on a worker thread; postData
            // fills responseString as its only output.
            postData()

            return responseString
        }

        /**
         * Runs on the UI thread before doInBackground and needs context to be non-null; the dialog
         * is dismissed first thing in onPostExecute.
         */
        override fun onPreExecute() {
            dialog = Dialog(context!!)
            dialog?.setContentView(R.layout.dialog_layout)
            dialog?.show()
        }

        override fun onPostExecute(result: String?) {
            dialog?.dismiss()
            // Only an exact "Success" body counts; any other text, or the empty string left after
            // a failed request, shows the error toast.
            if (responseString == "Success") {


                Toast.makeText(context, "Worked Assigned Successfully", Toast.LENGTH_SHORT).show()
                selectStatus?.setBackgroundResource(R.drawable.cancel)
                // Staff are matched by display name, and an AsyncTask executes only once, so every
                // entry whose name equals the chosen one gets its own MessageService.
                for (staffItem in ProfileData.staffData.staffList) {
                    if (staffItem.getString("name") == staff)
                        MessageService(context!!).execute(staffItem.getString("phone"))
                }
                // ViewWork is started from the task's context after the notifications are queued,
                // whatever their outcome.
                context?.startActivity(Intent(context, ViewWork::class.java))

            } else {
                Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_LONG)
                    .show()
            }
        }

        /**
         * Creates a new client per call and posts a URL-encoded form of ten fields. The whole
         * response body is stored as responseString, with no status-code check.
         */
        fun postData() {
            var httpClient: HttpClient = DefaultHttpClient()
            var httpPost: HttpPost =
                HttpPost("https://portal.example/workapp/AndroidScripts/assignwork1.php")

            try {
                var nameValuePairs: ArrayList<NameValuePair> = ArrayList<NameValuePair>()
                nameValuePairs.add(BasicNameValuePair("topic", topic))
                nameValuePairs.add(BasicNameValuePair("desc", desc))
                nameValuePairs.add(BasicNameValuePair("dd", dd))
                nameValuePairs.add(BasicNameValuePair("dt", dt))
                nameValuePairs.add(BasicNameValuePair("staff", staff))
                nameValuePairs.add(BasicNameValuePair("dep", dep))
                nameValuePairs.add(BasicNameValuePair("from", from))
                nameValuePairs.add(BasicNameValuePair("image", image))
                nameValuePairs.add(BasicNameValuePair("type", fileType))
                nameValuePairs.add(BasicNameValuePair("priority", priority))

                httpPost.setEntity(UrlEncodedFormEntity(nameValuePairs))

                var response: HttpResponse = httpClient.execute(httpPost)
                responseString = EntityUtils.toString(response.getEntity())
                Log.e("Try Response", responseString)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Catch Response", responseString)
            } finally {
                // Runs whether the post succeeded or threw, releasing the client's connections
                // since each call builds its own client.
                httpClient.connectionManager.shutdown()
            }
        }
    }
}
