package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevik.gradsgate.library.R

/** Shows PostActivityFragment (from the layout), which reads the post id from the "eventId" extra. */
class PostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_title)
    }
}
