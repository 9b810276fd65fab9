/*
 * Lists enquiry records held as JSONObjects in a RecyclerView and opens a detail screen for the
 * tapped one. Each row shows the enquiry's date, id and name. Tapping the row's container copies
 * the record's fields into Intent extras and starts EnquiriesDetailActivity. Every key read here
 * must be present, or the JSON getters throw.
 */
package org.ixdalor.workallotment_app.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixdalor.workallotment_app.ActivitiesAdmin.EnquiriesDetailActivity
import org.ixdalor.workallotment_app.R
import org.json.JSONObject

class EnquiriesAdapter(private var enquiries: ArrayList<JSONObject>,
                       private var mContext: Context)
    : RecyclerView.Adapter<EnquiriesAdapter.MyHolder>() {

    /**
     * Giving every position its own view type means RecyclerView never hands a holder built for
     * one position to another, since holders are pooled by type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_enquiries, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // The listener captures the position at bind time and reads the record only when tapped,
        // so it sends the record's values as they are at that moment.
        holder.container?.setOnClickListener {
            if(mContext!=null){
                val intent = Intent(mContext, EnquiriesDetailActivity::class.java)
                intent.putExtra("id", enquiries.get(position).getInt("id"))
                intent.putExtra("name", enquiries.get(position).getString("name"))
                intent.putExtra("fname", enquiries.get(position).getString("fname"))
                intent.putExtra("address", enquiries.get(position).getString("address"))
                intent.putExtra("pincode", enquiries.get(position).getString("pincode"))
                intent.putExtra("mobile", enquiries.get(position).getString("mobile"))
                intent.putExtra("email", enquiries.get(position).getString("email"))
                intent.putExtra("category", enquiries.get(position).getString("category"))
                intent.putExtra("course", enquiries.get(position).getString("course"))
                intent.putExtra("staff", enquiries.get(position).getString("staff"))
                // The extra is named "date" while the JSON key is "enquiry_date", so the receiving
                // screen must read "date".
                intent.putExtra("date", enquiries.get(position).getString("enquiry_date"))
                intent.putExtra("converted", enquiries.get(position).getInt("converted"))
                intent.putExtra("convert_date", enquiries.get(position).getString("convert_date"))
                mContext.startActivity(intent)
            }
        }
        holder.date?.setText(enquiries.get(position).getString("enquiry_date"))
        // Prefixing an empty string turns the integer id into text, so id 42 shows as "42".
        holder.id?.setText(""+enquiries.get(position).getInt("id"))
        holder.name?.setText(enquiries.get(position).getString("name"))
    }

    override fun getItemCount(): Int {
        return enquiries.size
    }

    /**
     * Looks up the row's views once, when the holder is created. Each stays null if the inflated
     * layout lacks that id, and the safe calls in onBindViewHolder then skip it.
     */
    class MyHolder internal constructor(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView? = null
        var date: TextView? = null
        var id: TextView? = null
        var container: RelativeLayout? = null

        init {
            date = v.findViewById(R.id.enqDate)
            id = v.findViewById(R.id.enqId)
            name = v.findViewById(R.id.enqName)
            container = v.findViewById(R.id.containerEnquiry)
        }
    }

}
