/*
 * Plays a video from a link in a VideoView, with the standard media controls.
 */
package com.zalnevik.gradsgate.library.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevik.gradsgate.library.R

/** Plays the video at the "videoUrl" extra. */
class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_video_title)
        val videoView = findViewById<VideoView>(R.id.videoView)
        // MediaController provides play, pause and seek controls, which appear when the video is
        // touched.
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("videoUrl")))
        // start may run before the video is prepared; VideoView then begins playing once
        // preparation finishes.
        videoView.start()
    }
}
