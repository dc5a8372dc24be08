/*
 * Binds each meeting model to a row showing the mentor's name and email, and passes taps to a
 * MeetingListAdapterListener, which receives only the row's position.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.listener.MeetingListAdapterListener
import com.zalnevik.gradsgate.library.model.meeting.MeetingsModel

/**
 * Rows of mentor name and email; a tap reports the row's position to the listener.
 */
class MeetingsListAdapter(
    private val list: List<MeetingsModel>,
    val isMentors: Boolean,
    private val listener: MeetingListAdapterListener
) : RecyclerView.Adapter<MeetingsListAdapter.MeetingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        // Rows are inflated without being attached to the parent, because RecyclerView adds them
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_meeting, parent, false)
        return MeetingViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        val model = list[position]
        holder.itemView.findViewById<TextView>(R.id.txtName).text = model.mentor_name
        holder.itemView.findViewById<TextView>(R.id.txtEmail).text = model.email
        // adapterPosition is read at tap time, so a row bound earlier still reports where it is
        // now.
        holder.itemView.setOnClickListener { listener.onItemClicked(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        // The list is not copied, so changes to it appear only after the owner notifies the
        // adapter.
        return list.size
    }

    class MeetingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
