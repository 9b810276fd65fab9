/*
 * Shows department records, each a JSONObject, as rows of name, id and a colored status label, and
 * passes a department's id and current status to UpdateDepartmentsScript when its label is tapped.
 * The count comes from the constructor's list, each holder is inflated from
 * itemlayout_departements, and binding reads the record at the holder's position.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.ixdalor.workallotment_app.PHPScripts.UpdateDepartmentsScript
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class DepartmentsAdapter(departments : ArrayList<JSONObject>, context: Context) : RecyclerView.Adapter<DepartmentsAdapter.MyHolder>()  {
    private var departments : ArrayList<JSONObject>? = departments
    private var mContext : Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_departements,parent,false))
    }

    override fun getItemCount(): Int {
        if (departments == null) return 0
        return departments!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Read once and used by both the label and the listener; a missing or non-numeric "status"
        // makes getInt throw JSONException.
        var status : Int? = departments?.get(position)?.getInt("status")
        if (holder.name != null) {
            holder.name?.text = departments?.get(position)?.getString("name")
        }
        if (holder.id != null) holder.id?.text = departments?.get(position)?.getInt("id").toString()


        // Status 1 shows green "Active"; any other value, such as 0, shows red "InActive".
        if (status != null && status == 1) {
            holder.status?.text = "Active"
            holder.status?.setBackgroundColor(Color.GREEN)
        } else {
            holder.status?.text = "InActive"
            holder.status?.setBackgroundColor(Color.RED)
        }


        if (holder.status != null) {
            holder.status?.setOnClickListener {
                // The listener captures the position and status from this bind, so a department
                // with id 3 and status 0 sends "3" and "0".
                UpdateDepartmentsScript(mContext!!).execute(departments?.get(position)?.getInt("id").toString(),
                    "" + status)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()

    }

    override fun getItemViewType(position: Int): Int {
        return position

    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name : TextView? = view.findViewById(R.id.depName)
        var id : TextView? = view.findViewById(R.id.depId)
        var status : TextView? = view.findViewById(R.id.depStatus)
    }
}
