/*
 * Shows admin records, each a JSONObject, as rows of name, email, id and a colored status label,
 * and passes an admin's id and current status to UpdateSubAdmins when its label is tapped.
 * RecyclerView takes the row count from the list given to the constructor, inflates
 * itemlayout_admins for each holder and fills each holder from the record at its position.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.ixdalor.workallotment_app.PHPScripts.UpdateSubAdmins
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class AdminAdapters(admins : ArrayList<JSONObject>, context: Context) : RecyclerView.Adapter<AdminAdapters.MyHolder>()  {
    private var admins : ArrayList<JSONObject>? = admins
    private var mContext : Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_admins,parent,false))
    }

    override fun getItemCount(): Int {
        if (admins == null) return 0
        return admins!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Read once per bind and shared by the label and the click listener; getInt throws
        // JSONException if "status" is missing or not numeric.
        var status : Int? = admins?.get(position)?.getInt("status")
        if (holder.name != null) {
            holder.name?.text = admins?.get(position)?.getString("name")
        }
        if (holder.email != null) {
            holder.email?.text = admins?.get(position)?.getString("email")
        }
        if (holder.id != null) holder.id?.text = admins?.get(position)?.getInt("id").toString()


        // Only a status of exactly 1 shows green "Active"; 0, 2 or any other value shows red
        // "InActive".
        if (status != null && status == 1) {
            holder.status?.text = "Active"
            holder.status?.setBackgroundColor(Color.GREEN)
        } else {
            holder.status?.text = "InActive"
            holder.status?.setBackgroundColor(Color.RED)
        }


        if (holder.status != null) {
            holder.status?.setOnClickListener {
                // Sends the id and status as strings captured at bind time, so an admin with id 7
                // and status 1 sends "7" and "1".
                UpdateSubAdmins(mContext!!).execute(admins?.get(position)?.getInt("id").toString(),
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
        var name : TextView? = view.findViewById(R.id.adminName)
        var id : TextView? = view.findViewById(R.id.adminId)
        var status : TextView? = view.findViewById(R.id.adminStatus)
        var email : TextView? = view.findViewById(R.id.adminEmail)
    }
}
