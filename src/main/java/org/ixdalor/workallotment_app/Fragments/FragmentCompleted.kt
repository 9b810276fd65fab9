/*
 * Shows the signed-in staff member's completed work. onCreateView inflates the layout and stores
 * its RecyclerView in the nested object. onActivityCreated then gives that list a vertical layout
 * and an animator, and starts FetchCompletedWork with the staff id from the SignInState
 * preferences, so the view must exist first.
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
import org.ixdalor.workallotment_app.PHPScripts.FetchCompletedWork
import org.ixdalor.workallotment_app.R

class FragmentCompleted : Fragment() {
    object staticated {
        var recyclerView: RecyclerView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.title = "Completed Work"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentLayout = inflater.inflate(R.layout.fragmentcompleted, container, false)
        // Because the reference sits in a nested object, all instances share it, and each new view
        // replaces it.
        staticated.recyclerView = fragmentLayout.findViewById(R.id.completedRecycler)

        return fragmentLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val signInState: SharedPreferences? =
            context?.getSharedPreferences("SignInState", Context.MODE_PRIVATE)

        // Defaults to 0 when no id is stored. If context is null this is null, and the argument
        // below becomes the text null.
        val staffid = signInState?.getInt("staffid", 0)

        staticated.recyclerView?.layoutManager = LinearLayoutManager(context)
        staticated.recyclerView?.itemAnimator = DefaultItemAnimator()
        staticated.recyclerView?.setHasFixedSize(true)

        // The !! throws if the fragment is no longer attached to a context.
        FetchCompletedWork(context!!).execute("$staffid")
    }
}
