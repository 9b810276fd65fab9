/*
 * Shows category records, each a JSONObject, as rows of name and id in itemlayout_category, with
 * the row count taken from the list passed to the constructor.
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

class CategoryAdapter(categories : ArrayList<JSONObject>, context: Context) : RecyclerView.Adapter<CategoryAdapter.MyHolder>()  {
    private var categories : ArrayList<JSONObject>? = categories
    private var mContext : Context? = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.itemlayout_category,parent,false))
    }

    override fun getItemCount(): Int {
        if (categories == null) return 0
        return categories!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The null checks skip a field whose view id is absent from the inflated layout, since
        // findViewById then returns null.
        if (holder.name != null) {
            holder.name?.text = categories?.get(position)?.getString("name")
        }
        if (holder.id != null) holder.id?.text = categories?.get(position)?.getInt("id").toString()



    }

    override fun getItemId(position: Int): Long {
        return position.toLong()

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position

    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name : TextView? = view.findViewById(R.id.catName)
        var id : TextView? = view.findViewById(R.id.catId)
    }
}
