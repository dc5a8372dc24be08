/*
 * Loads one user's profile and shows the full name and a round photo. onCreate calls profileUserId
 * once, when it sends the request, so a subclass only needs to override it to show a different
 * user.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.squareup.picasso.Picasso
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.CircularImageView

/** The name and photo of the user given by the "userId" extra. */
open class NewOtherProfileActivity : AppCompatActivity() {
    protected open fun profileUserId(): String? = intent.getStringExtra("userId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.post_profile_title)
        NetworkController.getInstance().userProfileRequest(profileUserId(), SessionManager(this).userToken) { user, e ->
            val name = findViewById<TextView>(R.id.nameTextView)
            if (e != null) {
                // The failure text takes the name's place and the photo view is left untouched.
                name.setText(R.string.post_load_failed)
            } else {
                name.text = String.format("%s %s", user.userFirstName, user.userLastName)
                // With no image link, the photo view is left as the layout set it; otherwise
                // Picasso shows the placeholder while the image loads and also if the load fails.
                if (!user.userImage.isNullOrEmpty())
                    Picasso.get().load(user.userImage).placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder).into(findViewById<CircularImageView>(R.id.profileImageView))
            }
        }
    }
}
