/*
 * Lists Option entries in rows that each show a name and an invite button. The adapter keeps a
 * ViewHolder in each row's tag so recycled rows skip the view lookups. Pressing the button asks
 * NetworkController to invite that option's id into group_id with the session token. On success,
 * the button shows the string the server returns.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.option.Option

 class InvitedUserAdapter(
    context: Context,
    var group_id: String?,
    var sessionManager : SessionManager?,
    var items: List<Option>
) : ArrayAdapter<Option>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
         val viewHolder: ViewHolder
         val view: View

        // A new row is inflated without a parent. Its holder is cached in the tag for reuse.
        if (convertView == null) {
            val newView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.dialog_invite_member, null)
            viewHolder = ViewHolder()
            viewHolder.txtTitle = newView.findViewById<AppCompatTextView>(R.id.txtTitle)
            viewHolder.btnInvite = newView.findViewById<AppCompatButton>(R.id.btnAccept)
            newView.tag = viewHolder
            view = newView
        } else {
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }
        // The title is set on every bind because a recycled row still shows the name from its
        // previous position.
        viewHolder.txtTitle?.setText(items[position].name)

        // The listener is replaced on every bind, so it uses the current position rather than the
        // one the row was first built for.
        viewHolder.btnInvite?.setOnClickListener {
            NetworkController.getInstance().inviteJoinGroup(group_id,
                items[position].id, sessionManager?.userToken, { s, e ->
                if (e == null) {
                    try {
                        viewHolder.btnInvite?.setText(s)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            })

        }

        return view
    }

    class ViewHolder {
        var txtTitle: AppCompatTextView? = null
        var btnInvite: AppCompatButton? = null
    }

}
