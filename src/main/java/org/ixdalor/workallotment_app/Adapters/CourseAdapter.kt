/*
 * Shows course records, each a JSONObject, as rows of name, id and category in itemlayout_course.
 * RecyclerView gets the count from the constructor's list and fills each holder from the record at
 * its position.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class CourseAdapter(courses : ArrayList<JSONObject>, context: Context) : RecyclerView.Adapter<CourseAdapter.MyHolder>()  {
    private var courses : ArrayList<JSONObject>? = courses
    private var mContext : Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_course,parent,false))
    }

    override fun getItemCount(): Int {
        if (courses == null) return 0
        return courses!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        if (holder.name != null) {
            holder.name?.text = courses?.get(position)?.getString("name")
        }
        // The numeric id is turned into text, so 12 becomes "12"; getInt and getString throw
        // JSONException when their key is missing.
        if (holder.id != null) holder.id?.text = courses?.get(position)?.getInt("id").toString()
        if (holder.cat != null) holder.cat?.text = courses?.get(position)?.getString("category")
    }

    override fun getItemId(position: Int): Long {
        // Item ids are row positions rather than record ids, so a row's id changes when rows above
        // it are added or removed.
        return position.toLong()

    }

    override fun getItemViewType(position: Int): Int {
        return position

    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name : TextView? = view.findViewById(R.id.courseName)
        var id : TextView? = view.findViewById(R.id.courseId)
        var cat : TextView? = view.findViewById(R.id.courseCat)

    }
}
