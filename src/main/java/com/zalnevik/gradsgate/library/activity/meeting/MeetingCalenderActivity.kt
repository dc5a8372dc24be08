/*
 * Hosts the meeting calendar screen under a toolbar titled with the meeting string, and starts the
 * meeting navigation graph with the launching intent's email and name extras passed as start
 * arguments.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import com.zalnevik.gradsgate.library.R

class MeetingCalenderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_calender)
        setSupportActionBar(findViewById(R.id.toolbar))
        title = getString(R.string.meeting)
        intent?.let {
            val email = it.getStringExtra("email")
            val name = it.getStringExtra("name")
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("name", name)
            // Without a nav host fragment in the layout, the controller is null, so no graph is
            // set and the extras go unused.
            val navController =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
            navController?.setGraph(R.navigation.meeting_nav_graph, bundle)

        }

    }
}
