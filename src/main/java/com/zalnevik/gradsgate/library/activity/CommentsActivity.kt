/*
 * Fetches one post through NetworkController and lists its comments as two-line rows, with the
 * author's name above the comment text. The list and its empty view come from the layout it shares
 * with the likes screen. The empty view's text is chosen when the answer arrives, so a failed load
 * and a post with no comments both show an empty list, each with its own message.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

/** The comments of the post given by the "postId" extra: who wrote each and its text. */
class CommentsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_comments_title)
        val listView = findViewById<ListView>(R.id.listView)
        listView.emptyView = findViewById(R.id.emptyView)
        NetworkController.getInstance().postRequest(intent.getStringExtra("postId"), "", SessionManager(this).userToken) { item, e ->
            findViewById<TextView>(R.id.emptyView).setText(if (e == null) R.string.post_nothing else R.string.post_load_failed)
            // A null post or a null comment list gives no rows, so the empty view appears.
            val rows = item?.comments.orEmpty().map { mapOf("name" to it.fullName, "body" to it.body) }
            listView.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                arrayOf("name", "body"), intArrayOf(android.R.id.text1, android.R.id.text2))
        }
    }
}
