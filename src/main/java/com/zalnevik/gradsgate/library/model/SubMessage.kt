/*
 * Gson-mapped model of one message, holding its sender, body and timestamp. messageDate parses and
 * writes the private message_date string, using the private time_zone field in both directions, so
 * setting and then reading a date returns the same instant.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SubMessage {

    // User description
    @SerializedName("id")
    var id: String? = null

    @SerializedName("sender_id")
    var senderId: String? = null

    @SerializedName("sender_image")
    var senderImage: String? = null

    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    // Sub Message description
    @SerializedName("body")
    var body: String? = null

    /**
     * When the date is missing or fails to parse, the getter returns the current time, so it never
     * returns null. The value is parsed again on every read.
     */
    var messageDate: Date
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) {
                format.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                format.timeZone = TimeZone.getDefault()
            }
            var date: Date?
            try {
                date = format.parse(messageDateString ?: "")
            } catch (e: ParseException) {
                e.printStackTrace()
                date = Date()
            }

            return date!!
        }
        set(messageDate) {
            // Written in time_zone when one is given, as the getter reads it, so the instant is
            // kept.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) simpleDateFormat.timeZone = TimeZone.getTimeZone(timeZone)
            this.messageDateString = simpleDateFormat.format(messageDate)
        }


    /**
     * Read by both accessors of messageDate. A null value means device local time.
     */
    @SerializedName("time_zone")
    private var timeZone: String? = null

    @SerializedName("message_date")
    private var messageDateString: String? = null
}
