/*
 * Binds a list of JSON work records to rows showing staff, deadline date, topic, and colour-coded
 * priority and status labels. onCreateViewHolder inflates the row layout, MyHolder looks up its
 * views, and onBindViewHolder fills them from the record at that position. Tapping a row copies
 * the record's fields into intent extras and opens WorkDetailActivity.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.ixdalor.workallotment_app.Activity.WorkDetailActivity
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class WorkAdminAdapter(private var works: ArrayList<JSONObject>, private var mContext: Context):
    RecyclerView.Adapter<WorkAdminAdapter.MyHolder>() {
    /**
     * Each view is nullable, so if the layout lacks one of these ids the field stays null and the
     * matching ?. calls below do nothing.
     */
    class MyHolder(view: View): RecyclerView.ViewHolder(view) {
        var date: TextView?=view.findViewById(R.id.workDate)
        var title: TextView?=view.findViewById(R.id.workTitle)
        var status: TextView?=view.findViewById(R.id.status)
        var priority: TextView?=view.findViewById(R.id.priority)
        var container: LinearLayout?=view.findViewById(R.id.containerWork)
        var staff: TextView?=view.findViewById(R.id.staffTitle)

    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Status is read once here and used in the label branch at the end of this method.
        val status=works?.get(position)?.getInt("status")
        // The listener captures this bind's position and reads the record at that index only when
        // the row is tapped.
        holder.container?.setOnClickListener {
            mContext?.let {
                val intent=Intent(mContext, WorkDetailActivity::class.java)
                // getInt and getString throw JSONException when a key is absent, so each record
                // must carry every key read here.
                intent.putExtra("id",works?.get(position)?.getInt("id"))
                intent.putExtra("topic",works?.get(position)?.getString("topic"))
                intent.putExtra("description",works?.get(position)?.getString("description"))
                intent.putExtra("dt",works?.get(position)?.getString("deadline_time"))
                intent.putExtra("dd",works?.get(position)?.getString("deadline_date"))
                intent.putExtra("image",works?.get(position)?.getString("image"))
                intent.putExtra("priority",works?.get(position)?.getInt("priority"))
                intent.putExtra("status",works?.get(position)?.getInt("status"))
                intent.putExtra("ct",works?.get(position)?.getString("comp_time"))
                intent.putExtra("cd",works?.get(position)?.getString("comp_date"))
                intent.putExtra("ar",works?.get(position)?.getString("remarks_admin"))
                intent.putExtra("sr",works?.get(position)?.getString("remarks_staff"))
                intent.putExtra("staff",works?.get(position)?.getString("staff"))
                // This adapter always sends 1 for the admin extra.
                intent.putExtra("admin",1)
                it.startActivity(intent)
            }
        }
        holder.staff?.text="Staff : ${works?.get(position)?.getString("staff")}"
        holder.date?.text="Deadline : ${works?.get(position)?.getString("deadline_date")}"
        holder.title?.text=works?.get(position)?.getString("topic")

        // Priority 1 shows orange Important and 2 shows red Urgent; any other value, such as 0 or
        // 3, shows blue Moderate.
        if (works?.get(position)?.getInt("priority") == 1) {
            holder.priority?.text = "Important"
            holder.priority?.setTextColor(Color.rgb(255, 165, 0))
        }
        else if (works?.get(position)?.getInt("priority") == 2) {
            holder.priority?.text = "Urgent"
            holder.priority?.setTextColor(Color.RED)
        }
        else {
            holder.priority?.text = "Moderate"
            holder.priority?.setTextColor(Color.BLUE)
        }

        // Status 0 shows red Pending and 2 shows blue Under Review; any other value, including 1,
        // shows green Completed.
        if (status == 0) {
            holder.status?.text = "Pending"
            holder.status?.setTextColor(Color.RED)
        }
        else if (status == 2) {
            holder.status?.text = "Under Review"
            holder.status?.setTextColor(Color.BLUE)
        }
        else {
            holder.status?.text = "Completed"
            holder.status?.setTextColor(Color.GREEN)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_work, parent, false))
    }

    override fun getItemCount(): Int {
        return works?.size ?: 0
    }

    /**
     * Item ids are the positions, so they change when the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position gets its own view type, so a row holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
