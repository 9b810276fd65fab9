/*
 * Turns a list of work records held as JSON objects into list rows, and opens a detail screen when
 * a row is tapped. onCreateViewHolder inflates a row layout and MyHolder finds its views.
 * onBindViewHolder fills the staff, deadline and topic text and maps the numeric priority and
 * status to a coloured label. A tap copies the record's fields into an Intent for
 * WorkDetailActivity. The adapter keeps the list it was given and does not copy it.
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

class WorkAdapter(
    works: ArrayList<JSONObject>,
     context: Context
): RecyclerView.Adapter<WorkAdapter.MyHolder>(){

    private var works: ArrayList<JSONObject>? = works
    private var mContext: Context? = context

    /**
     * Looks up each row's views once per holder. A field is null if the inflated layout has no
     * view with that id, and every use below skips null views through safe calls.
     */
    class MyHolder(view: View): RecyclerView.ViewHolder(view){
        var date: TextView? =view.findViewById(R.id.workDate)
        var title: TextView? =view.findViewById(R.id.workTitle)
        var status: TextView? = view.findViewById(R.id.status)
        var priority: TextView? = view.findViewById(R.id.priority)
        var container: LinearLayout? = view.findViewById(R.id.containerWork)
        var staff: TextView? = view.findViewById(R.id.staffTitle)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_work
            ,parent,false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Read once here and reused for the status label. JSONObject.getInt throws JSONException
        // if the key is missing or its value cannot be read as a number, and getString throws if
        // its key is missing.
        val status = works?.get(position)?.getInt("status")
        // The listener uses the position captured at bind time and reads the record only when the
        // row is tapped. A missing key therefore throws at the tap, not at bind.
        // WorkDetailActivity must read the extras under these same extra keys.
        holder.container?.setOnClickListener {
            if(mContext != null){
                val intent = Intent(mContext,WorkDetailActivity::class.java)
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
                mContext?.startActivity(intent)
            }
        }
        holder.staff?.text = "Staff : ${works?.get(position)?.getString("staff")}"
        holder.date?.text = "Deadline : ${works?.get(position)?.getString("deadline_date")}"
        holder.title?.text = works?.get(position)?.getString("topic")
        // priority: 1 = important, 2 = urgent, anything else = moderate
        if(works?.get(position)?.getInt("priority") == 1){
            holder.priority?.text = "Important"
            holder.priority?.setTextColor(Color.rgb(255,165,0))
        }else if(works?.get(position)?.getInt("priority") == 2){
            holder.priority?.text = "Urgent"
            holder.priority?.setTextColor(Color.RED)
        }else{
            holder.priority?.text = "Moderate"
            holder.priority?.setTextColor(Color.BLUE)
        }
        // status: 0 = pending, 2 = under review, anything else = completed
        if(status != null && status == 0){
            holder.status?.text = "Pending"
            holder.status?.setTextColor(Color.RED)
        }else if(status != null && status == 2){
            holder.status?.text = "Under Review"
            holder.status?.setTextColor(Color.BLUE)
        }else{
            holder.status?.text = "Completed"
            holder.status?.setTextColor(Color.GREEN)
        }
    }

    /**
     * A null list shows zero rows.
     */
    override fun getItemCount(): Int = if (works == null) 0 else works!!.size

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Every position gets its own view type. RecyclerView pools holders by type, so a row's holder
     * is never reused for a different position, and onCreateViewHolder runs once for each new
     * position.
     */
    override fun getItemViewType(position: Int): Int = position
}
