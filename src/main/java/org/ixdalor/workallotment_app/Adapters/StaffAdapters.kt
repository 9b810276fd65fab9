/*
 * Shows staff records held as JSONObjects in a RecyclerView, with name, email, id and a status
 * label. Tapping the label passes the record to UpdateStaff. A status of 1 yields a green "Active"
 * label, and any other value a red "InActive" one.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixdalor.workallotment_app.PHPScripts.UpdateStaff
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class StaffAdapters(private var staffList: ArrayList<JSONObject>,
                    private var mContext: Context)
    : RecyclerView.Adapter<StaffAdapters.MyHolder>() {

    /**
     * One view type per position keeps RecyclerView from reusing a holder across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_admins, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // getInt throws if "status" is missing or not numeric, so the null check below never sees
        // null from here.
        val status:Int? = staffList.get(position).getInt("status")
        holder.name?.setText(staffList.get(position).getString("name"))
        holder.email?.setText(staffList.get(position).getString("email"))
        holder.id?.setText(staffList.get(position).getInt("id").toString())
        if (status!=null && status == 1){
            holder.status?.setText("Active")
            holder.status?.setBackgroundColor(Color.GREEN)
        }
        else {
            holder.status?.setText("InActive")
            holder.status?.setBackgroundColor(Color.RED)
        }
        // Sends the row's id and the status it was bound with, both as strings, so id 7 with
        // status 0 calls execute("7", "0"). The label itself is not changed here.
        holder.status?.setOnClickListener {
            val updateApi = UpdateStaff(mContext)
            updateApi.execute(staffList.get(position).getInt("id").toString(),""+status)
        }

    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    class MyHolder internal constructor(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView? = null
        var email: TextView? = null
        var id: TextView? = null
        var status: TextView? = null


        init {
            name = v.findViewById(R.id.adminName)
            id = v.findViewById(R.id.adminId)
            status = v.findViewById(R.id.adminStatus)
            email = v.findViewById(R.id.adminEmail)
        }
    }

}
