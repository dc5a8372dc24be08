/*
 * Stores three strings, the token, the user id and the resume, each under its own key in the
 * private "session" preferences file.
 */
package com.zalnevik.gradsgate.library.application

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in user, kept in SharedPreferences. Without a context every value reads null.
 */
class SessionManager(context: Context?) {

    private val prefs: SharedPreferences? = context?.getSharedPreferences("session", Context.MODE_PRIVATE)

    var userToken: String?
        get() = prefs?.getString("userToken", null)
        set(value) = put("userToken", value)

    var userId: String?
        get() = prefs?.getString("userId", null)
        set(value) = put("userId", value)

    var resume: String?
        get() = prefs?.getString("resume", null)
        set(value) = put("resume", value)

    private fun put(key: String, value: String?) {
        // apply writes to disk in the background while later reads already see the new value; a
        // null value removes the key.
        prefs?.edit()?.putString(key, value)?.apply()
    }
}
