/*
 * Shows a YouTube video by loading its embed page in a WebView.
 */
package com.zalnevik.gradsgate.library.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevik.gradsgate.library.R

/** Plays the YouTube video whose id is the "videoUrl" extra, in the embed page. */
class YoutubeActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_video_title)
        val webView = findViewById<WebView>(R.id.webView)
        // The embed page's player needs JavaScript, which WebView has turned off by default.
        webView.settings.javaScriptEnabled = true
        // The extra must be the bare video id, because it is appended after embed/ unchanged.
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("videoUrl"))
    }
}
