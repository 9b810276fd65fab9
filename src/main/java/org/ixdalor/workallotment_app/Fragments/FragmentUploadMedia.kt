/*
 * Lets the user pick up to five gallery images, keeps a street address from GPS, and posts both
 * with staff details to a server as a form. Each of the five slot layouts opens an image picker
 * under its own request code (101 to 105). onActivityResult turns the chosen image into an encoded
 * string, stores it in the matching file-level image variable and switches that slot's icon to a
 * tick. A GPS listener registered in onActivityCreated keeps the file-level location text current
 * until onDestroyView removes it. The upload button runs MyAsyncTask, which posts this shared
 * state in the background and, on a "Success" reply, resets every slot to "NA" with a cancel icon.
 */
package org.ixdalor.workallotment_app.Fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.kosalgeek.android.photoutil.GalleryPhoto
import com.kosalgeek.android.photoutil.ImageBase64
import com.kosalgeek.android.photoutil.ImageLoader

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils
import org.ixdalor.workallotment_app.HelperClasses.ProfileData
import org.ixdalor.workallotment_app.R

//Shared state
var locationManager: LocationManager? = null
/**
 * The status icons are at file level so that the nested, non-inner MyAsyncTask can reach them.
 * They are assigned in onCreateView and read in onPostExecute.
 */
private var selectStatus1: ImageView? = null
private var selectStatus2: ImageView? = null
private var selectStatus3: ImageView? = null
private var selectStatus4: ImageView? = null
private var selectStatus5: ImageView? = null
/**
 * Holds "" until the first address or the "GPS turned Off" text arrives, and is sent as-is in the
 * location field.
 */
var location : String = ""
/**
 * "NA" marks an empty slot. Slots the user never filled are posted with "NA" as their value.
 */
private var image1 : String = "NA"
private var image2 : String = "NA"
private var image3 : String = "NA"
private var image4 : String = "NA"
private var image5 : String = "NA"




class FragmentUploadMedia: Fragment(){

    /**
     * Set in onAttach and used as the Context for the location service, GalleryPhoto, the
     * geocoder, toasts and the upload task.
     */
    private var myActivity: Activity? = null
    private var galleryPhoto: GalleryPhoto? = null
    private var selectImage1: RelativeLayout? = null
    private var selectImage2: RelativeLayout? = null
    private var selectImage3: RelativeLayout? = null
    private var selectImage4: RelativeLayout? = null
    private var selectImage5: RelativeLayout? = null
    private var uploadMedia: Button? = null

    /**
     * Only binds views here; the click listeners are attached in onActivityCreated, which runs
     * after this, so the fields are already set by then.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.uploadmedia, container, false)
        selectImage1 = view.findViewById(R.id.selectImage1)
        selectImage2 = view.findViewById(R.id.selectImage2)
        selectImage3 = view.findViewById(R.id.selectImage3)
        selectImage4 = view.findViewById(R.id.selectImage4)
        selectImage5 = view.findViewById(R.id.selectImage5)
        selectStatus1 = view.findViewById(R.id.selectStatus1)
        selectStatus2 = view.findViewById(R.id.selectStatus2)
        selectStatus3 = view.findViewById(R.id.selectStatus3)
        selectStatus4 = view.findViewById(R.id.selectStatus4)
        selectStatus5 = view.findViewById(R.id.selectStatus5)
        uploadMedia= view.findViewById(R.id.uploadMedia)
        return view

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Relies on onAttach having already stored myActivity, because the cast to a non-null
        // LocationManager fails on null.
        locationManager = myActivity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A minimum time of 0 and a distance of Float.MIN_VALUE ask for every fix the GPS provider
        // produces. The location permission must already be granted, or requestLocationUpdates
        // throws SecurityException.
        locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, Float.MIN_VALUE, listener)
        //photos
        galleryPhoto = GalleryPhoto(myActivity)
        //1st image
        selectImage1?.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            Intent.createChooser(intent, "Select Picture")
            // Request code 101 is what onActivityResult matches to fill image1. Slots two to five
            // use 102 to 105 the same way.
            startActivityForResult(intent, 101)
        }
        //2nd image
        selectImage2?.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            Intent.createChooser(intent, "Select Picture")
            startActivityForResult(intent, 102)
        }
        //3rd image
        selectImage3?.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            Intent.createChooser(intent, "Select Picture")
            startActivityForResult(intent, 103)
        }
        //4th image
        selectImage4?.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            Intent.createChooser(intent, "Select Picture")
            startActivityForResult(intent, 104)
        }
        //5th image
        selectImage5?.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            Intent.createChooser(intent, "Select Picture")
            startActivityForResult(intent, 105)
        }
        //Upload
        uploadMedia?.setOnClickListener {
            // Each tap starts a new task that reads the slot values as they stand at that moment.
            // The !! requires the fragment to still be attached.
            MyAsyncTask(myActivity!!).execute()
        }

    }


    /**
     * Not an inner class, so it keeps its own context and reaches only file-level state. Its
     * String arguments are never read, it reports no progress, and it returns the response body.
     */
    private class MyAsyncTask(context: Context): AsyncTask<String,Void,String>(){

        var context: Context? = context
        /**
         * Stays "" when the request throws, which onPostExecute treats as a failure.
         */
        var responseString=""
        var dialog: ProgressDialog? = null

        override fun doInBackground(vararg p0: String?): String {
            postData()
            return responseString
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog stays up until onPostExecute
         * dismisses it.
         */
        override fun onPreExecute() {
            dialog = ProgressDialog(context!!)
            dialog?.setMessage("Uploading Media, Please Wait...")
            dialog?.create()
            dialog?.show()

        }

        override fun onPostExecute(response: String?) {
            dialog?.dismiss()
            // Only a body that is exactly "Success" counts as success. Any other text, including
            // "Success" with extra whitespace, shows the error toast and keeps the chosen slots.
            if(responseString=="Success") {
                Toast.makeText(context, "Media Uploaded Successfully", Toast.LENGTH_SHORT).show()
                // Slots empty and their icons switch from tick back to cancel once the server
                // accepts the upload.
                selectStatus1?.setBackgroundResource(R.drawable.cancel)
                selectStatus2?.setBackgroundResource(R.drawable.cancel)
                selectStatus3?.setBackgroundResource(R.drawable.cancel)
                selectStatus4?.setBackgroundResource(R.drawable.cancel)
                selectStatus5?.setBackgroundResource(R.drawable.cancel)
                image1 = "NA"; image2 = "NA"; image3 = "NA"; image4 = "NA"; image5 = "NA"
            }else{
                Toast.makeText(context, "Something Went Wrong, Try Again Later", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Sends nine url-encoded fields in one POST. For example, with only slot 2 filled, images2
         * carries the encoded string and images1, images3, images4 and images5 carry "NA".
         */
        fun postData() {
            val httpClient = DefaultHttpClient()
            val httpPost = HttpPost("https://work-portal.example/workportal/AndroidScripts/uploadmedia.php")
            try {
                val nameValuePairs = ArrayList<BasicNameValuePair>()
                nameValuePairs.add(BasicNameValuePair("filetype", "IMAGE"))
                nameValuePairs.add(BasicNameValuePair("location", location))
                // staffid is turned into text because every form value is a String.
                nameValuePairs.add(BasicNameValuePair("staff", ProfileData.staffData.staffid.toString()))
                nameValuePairs.add(BasicNameValuePair("department", ProfileData.staffData.department))
                nameValuePairs.add(BasicNameValuePair("images1", image1))
                nameValuePairs.add(BasicNameValuePair("images2", image2))
                nameValuePairs.add(BasicNameValuePair("images3", image3))
                nameValuePairs.add(BasicNameValuePair("images4", image4))
                nameValuePairs.add(BasicNameValuePair("images5", image5))
                httpPost.entity = UrlEncodedFormEntity(nameValuePairs)
                val response = httpClient.execute(httpPost)
                responseString = EntityUtils.toString(response.entity)
                Log.e("Try Response", responseString)

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Catch Response", responseString)

            } finally {
                // Each call makes its own client, so its connections are shut down on both the
                // success and the failure path.
                httpClient.connectionManager.shutdown()
            }

        }
    }

    /**
     * Held in a field because removeUpdates in onDestroyView must get the same object that was
     * passed to requestLocationUpdates.
     */
    var listener: LocationListener = object : LocationListener {
        override fun onLocationChanged(p0: Location?) {
            // Uses the device's default locale, so the address line comes back in that locale.
            val geocoder = Geocoder(myActivity, Locale.getDefault())
            // Asks for at most one address and uses the first address line of that result as the
            // location text. With no address, or no network for the geocoder, location stays as
            // it was.
            val addresses: List<Address>? =
                try { geocoder.getFromLocation(p0!!.latitude, p0.longitude, 1) } catch (e: IOException) { null }
            val address: String = addresses?.firstOrNull()?.getAddressLine(0) ?: return
            location = address
        }
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Toast.makeText(myActivity, "Location Changed", Toast.LENGTH_SHORT ).show()
        }

        override fun onProviderEnabled(provider: String?) {
            Toast.makeText(myActivity, "GPS turned On", Toast.LENGTH_SHORT).show()
        }

        override fun onProviderDisabled(provider: String?) {
            Toast.makeText(myActivity, "Please Turn On GPS for Location Tracking", Toast.LENGTH_SHORT).show()
            // This text is posted as the location until a later fix resolves to an address.
            location = "GPS turned Off"
        }
    }

    /**
     * Each branch repeats the same steps for its slot. resultCode is not checked. When the user
     * backs out, data is null, the throw below sends control to the catch, and the slot keeps its
     * previous value and icon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            try {
                // Turns a missing result URI into an exception, so that it follows the same toast
                // path as a failed read.
                val photoUri: Uri = data?.data?: throw NullPointerException()
                galleryPhoto?.setPhotoUri(photoUri)
                val photoPath = galleryPhoto?.path
                val loader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                // The encoded string stored here is what postData later sends as images1.
                image1 = ImageBase64.encode(loader.bitmap)
                // The tick is set only after encoding succeeds. A failure earlier in the try
                // leaves the old icon in place.
                selectStatus1?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", photoUri.toString())
                Log.e("PhotoPath", photoPath)
                Log.e("EncodedPhotoPath", image1)

            } catch ( e: Exception ) {
                e.printStackTrace()
                e.printStackTrace()
                Log.e("Photo Read", Unit.toString())
                Toast.makeText(myActivity, "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show()
            }
        }else if (requestCode == 102) {
            try {
                val photoUri: Uri = data?.data?: throw NullPointerException()
                galleryPhoto?.setPhotoUri(photoUri)
                val photoPath = galleryPhoto?.path
                val loader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                image2 = ImageBase64.encode(loader.bitmap)
                selectStatus2?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", photoUri.toString())
                Log.e("PhotoPath", photoUri.path)
                Log.e("EncodedPhotoPath", image2)

            } catch ( e: Exception ) {
                e.printStackTrace()
                Toast.makeText(myActivity, "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show()
            }
        }else if (requestCode == 103) {
            try {
                val photoUri: Uri = data?.data?: throw NullPointerException()
                galleryPhoto?.setPhotoUri(photoUri)
                val photoPath = galleryPhoto?.path
                val loader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                image3 = ImageBase64.encode(loader.bitmap)
                selectStatus3?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", photoUri.toString())
                Log.e("PhotoPath", photoUri.path)
                Log.e("EncodedPhotoPath", image3)

            } catch ( e: Exception ) {
                e.printStackTrace()
                Toast.makeText(myActivity, "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show()
            }
        }else if (requestCode == 104) {
            try {
                val photoUri: Uri = data?.data?: throw NullPointerException()
                galleryPhoto?.setPhotoUri(photoUri)
                val photoPath = galleryPhoto?.path
                val loader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                image4 = ImageBase64.encode(loader.bitmap)
                selectStatus4?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", photoUri.toString())
                Log.e("PhotoPath", photoUri.path)
                Log.e("EncodedPhotoPath", image4)

            } catch ( e: Exception ) {
                e.printStackTrace()
                Toast.makeText(myActivity, "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show()
            }
        }else if (requestCode == 105) {
            try {
                val photoUri: Uri = data?.data?: throw NullPointerException()
                galleryPhoto?.setPhotoUri(photoUri)
                val photoPath = galleryPhoto?.path
                val loader = ImageLoader.init().from(photoPath).requestSize(512, 512)
                image5 = ImageBase64.encode(loader.bitmap)
                selectStatus5?.setBackgroundResource(R.drawable.tick)
                Log.e("PhotoUri", photoUri.toString())
                Log.e("PhotoPath", photoUri.path)
                Log.e("EncodedPhotoPath", image5)

            } catch ( e: Exception ) {
                e.printStackTrace()
                Toast.makeText(myActivity, "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be an Activity, or it throws ClassCastException.
        myActivity = context as Activity
    }

    /**
     * This overload stores the same host as the Context overload, so myActivity is set whichever
     * one the framework calls.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        myActivity = activity
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onActivityCreated asks for the updates again when a view comes back
        locationManager?.removeUpdates(listener)
    }

}
