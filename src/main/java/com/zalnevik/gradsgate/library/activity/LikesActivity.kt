/*
 * Fetches the users who liked a post and lists their names, one per row. When the answer comes,
 * the empty view is set to a no-likes or a load-failed message. A failed or null answer leaves the
 * adapter empty, so that message shows.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

/** The names of the users who liked the post given by the "postId" extra. */
class LikesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_likes_title)
        val listView = findViewById<ListView>(R.id.listView)
        // The list shows this view whenever its adapter has no rows.
        listView.emptyView = findViewById(R.id.emptyView)
        NetworkController.getInstance().postLikesRequest(intent.getStringExtra("postId"), SessionManager(this).userToken) { users, e ->
            findViewById<TextView>(R.id.emptyView).setText(if (e == null) R.string.post_nothing else R.string.post_load_failed)
            // orEmpty turns a null user list into no rows; each row shows that Option's name.
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, users.orEmpty().map { it.name })
        }
    }
}
