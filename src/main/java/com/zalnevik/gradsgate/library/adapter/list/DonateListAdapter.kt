/*
 * Binds DonateModel items into row_donate rows and drives paging: binding the last row while
 * canGetMoreData is true shows that row's spinner and asks the listener for more items. Rows show
 * a Picasso-loaded image when the model has one, and a placeholder card otherwise. Row taps report
 * the bound position to the listener.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.listener.DonateListAdapterListener
import com.zalnevik.gradsgate.library.model.donate.DonateModel
import com.squareup.picasso.Picasso

class DonateListAdapter(
    private val donateList: List<DonateModel>,
    private val listener: DonateListAdapterListener
) : RecyclerView.Adapter<DonateListAdapter.DonateListViewHolder>() {

    /**
     * Taken from the parent when a view holder is first created; it stays null until then.
     */
    var context: Context? = null
    /**
     * The caller sets this to false to stop the last-row spinner and further morePosts calls.
     */
    var canGetMoreData = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonateListViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_donate, parent, false)
        return DonateListViewHolder(view)
    }

    override fun onBindViewHolder(holder: DonateListViewHolder, position: Int) {
        holder.onBindViewHolder(holder, position)
        // This fires on every bind of the last row, so scrolling back to it calls morePosts again
        // while canGetMoreData is true.
        if (position == donateList.size - 1 && canGetMoreData) {
            holder.setMoreProgressBarVisibility(View.VISIBLE)
            listener.morePosts()
        } else {
            holder.setMoreProgressBarVisibility(View.GONE)
        }
    }

    override fun getItemCount(): Int {
        return donateList.size
    }


    inner class DonateListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBindViewHolder(holder: DonateListViewHolder, position: Int) {
            val model = donateList[position]
            itemView.findViewById<TextView>(R.id.groupNameTextView).text = model.name
            itemView.findViewById<TextView>(R.id.groupDescTextView).text = model.description
            // A null URL and an empty URL both fall back to the placeholder card.
            if (model.image != null && model.image != "") {
                itemView.findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.GONE
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE
                Picasso.get()
                    .load(model.image)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.profileImageView))
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.VISIBLE
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.GONE
            }
            // The position is captured at bind time and passed unchanged to onItemClicked.
            itemView.setOnClickListener { listener.onItemClicked(position) }
        }

        fun setMoreProgressBarVisibility(visibility: Int) {
            itemView.findViewById<ProgressBar>(R.id.moreProgressBar).visibility = visibility
        }

    }
}
