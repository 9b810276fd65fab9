/*
 * Shows the signed-in staff member's profile screen. When the view is created, its profile text
 * views are stored in the shared staticated object so code outside the fragment can reach them.
 * After the activity is created, the staff id saved under SignInState is read and passed to
 * FetchProfile. The attach callbacks must run first so myActivity is set for the title and the
 * preferences lookup.
 */
package org.ixdalor.workallotment_app.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.hdodenhof.circleimageview.CircleImageView
import org.ixdalor.workallotment_app.PHPScripts.FetchProfile
import org.ixdalor.workallotment_app.R

class FragmentProfile: Fragment() {

    /**
     * Null until onAttach runs, so every use goes through a safe call.
     */
    var myActivity: Activity? = null

    // Profile views held statically so they can be filled in from outside the fragment
    object staticated{
        var staffid: TextView? = null
        var staffname: TextView? = null
        var staffemail: TextView? = null
        var staffphone: TextView? = null
        var staffdes: TextView? = null
        var staffdep: TextView? = null
        var staffimg: CircleImageView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myActivity?.setTitle( "My Profile")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragmentprofile, container, false)
        // Each inflation overwrites these references, so they always point at the latest view.
        staticated.staffid= view.findViewById<TextView>(R.id.staffid)
        staticated.staffname= view.findViewById<TextView>(R.id.staffname)
        staticated.staffemail= view.findViewById<TextView>(R.id.staffemail)
        staticated.staffphone= view.findViewById<TextView>(R.id.staffphone)
        staticated.staffdes= view.findViewById<TextView>(R.id.staffdes)
        staticated.staffdep= view.findViewById<TextView>(R.id.staffdep)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var sharedpreferences =  myActivity?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)
        // Falls back to 0 when no id was saved; null preferences give the string "null" below.
        var staffid = sharedpreferences?.getInt("staffid", 0)

        // Throws if the fragment is not attached, because of the non-null assertion.
        FetchProfile(getContext()!!).execute("$staffid")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the context is not an Activity.
        myActivity = context as Activity
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        myActivity = activity
    }

}
