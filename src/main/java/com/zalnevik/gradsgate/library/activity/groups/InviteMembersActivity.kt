/*
 * Lists the users who can be invited to a group, fetched by the group's id, in a list whose rows
 * are built by InvitedUserAdapter.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.os.Bundle
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

class InviteMembersActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_members)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = resources.getString(R.string.invite_members_title)

        // Read once here and passed to the adapter together with the session manager.
        val groupId = intent.getStringExtra("groupId")
        val sessionManager = SessionManager(this)
        // The adapter is set only when the answer arrives, on the main thread.
        NetworkController.getInstance()
                .groupInviteUsersRequest(groupId, sessionManager.userToken, { users, e ->
                    if (e == null) {
                        findViewById<ListView>(R.id.listView).adapter =
                                InvitedUserAdapter(this, groupId, sessionManager, users)
                    } else {
                        // On failure the list gets no adapter and stays empty; the error is only
                        // printed.
                        e.printStackTrace()
                    }
                })
    }
}
