/*
 * Shows a list of time strings in a RecyclerView and reports each tap, by position, to a callback
 * supplied by the owner. The owner can later replace the whole list.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R

/**
 * One row per free time; a tap passes the row's position to onClick.
 */
class MeetingTimesListAdapter(
    private var data: List<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<MeetingTimesListAdapter.TimeViewHolder>() {

    /**
     * Keeps the given list itself and redraws every row, because no finer-grained change is known.
     */
    fun updateData(list: List<String>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_meeting_time, parent, false)
        return TimeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txtTime).text = data[position]
        // The position is read when the row is tapped, not when it is bound, so it stays correct
        // after rows move.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
