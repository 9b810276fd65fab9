/*
 * Shows the signed-in staff member's pending work. The RecyclerView is stored in the nested object
 * when the view is inflated. After the activity is created, the list gets a vertical layout and an
 * animator, and FetchPendingWork is started with the staff id from the SignInState preferences, so
 * onCreateView must run first.
 */
package org.ixdalor.workallotment_app.Fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ixdalor.workallotment_app.PHPScripts.FetchPendingWork
import org.ixdalor.workallotment_app.R

class FragmentPending : Fragment() {
    object staticated {
        var recyclerView: RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.title = "Pending Work"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentLayout = inflater.inflate(R.layout.fragmentpending, container, false)
        // All instances share this reference, and each newly created view overwrites it.
        staticated.recyclerView = fragmentLayout.findViewById(R.id.pendingRecycler)

        return fragmentLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val signInState: SharedPreferences? =
            context?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)

        // This is 0 when no id was saved. A null context makes it null, which is sent below as the
        // text null.
        val staffid = signInState?.getInt("staffid", 0)

        staticated.recyclerView?.layoutManager = LinearLayoutManager(context)
        staticated.recyclerView?.itemAnimator = DefaultItemAnimator()
        staticated.recyclerView?.setHasFixedSize(true)

        // The !! throws if the fragment has no context at this point.
        FetchPendingWork(context!!).execute("$staffid")
    }
}
