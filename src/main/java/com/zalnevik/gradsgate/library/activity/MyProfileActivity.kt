/*
 * Reuses the profile screen, taking the user id from the stored session instead of an extra.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.application.SessionManager

/** The signed-in user's own profile. */
class MyProfileActivity : NewOtherProfileActivity() {
    override fun profileUserId(): String? = SessionManager(this).userId
}
