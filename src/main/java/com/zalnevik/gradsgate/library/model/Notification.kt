/*
 * Gson-mapped model of one notification, covering its sender, message, the post it points to and
 * whether it has been read. Nearly every property has a private setter, so its values come only
 * from deserialization. The exception is photo, which callers may also replace. notificationDate
 * converts the stored text timestamp into a Date on each read, using the notification's own
 * time_zone.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Notification {
    @SerializedName("sender_id")
    var senderId: String? = null
        private set

    @SerializedName("fullname")
    var fullName: String? = null
        private set

    @SerializedName("is_admin")
    var isAdmin: Boolean = false
        private set

    @SerializedName("notification_message")
    var notificationMessage: String? = null
        private set

    @SerializedName("model_name")
    var modelName: String? = null
        private set

    @SerializedName("post_id")
    var postId: String? = null
        private set

    @SerializedName("post_type")
    var postType: String? = null
        private set

    @SerializedName("photo")
    var photo: String? = null

    @SerializedName("body")
    var body: String? = null
        private set


    /**
     * Kept as the server's string and not as a Boolean, so callers must compare the text
     * themselves.
     */
    @SerializedName("is_read")
    var isRead: String? = null
        private set


    /**
     * Raw "yyyy-MM-dd HH:mm:ss" text. It is read only through notificationDate and is never
     * exposed directly.
     */
    @SerializedName("notification_date")
    private var notificationDateString: String? = null


    @SerializedName("time_zone")
    private var timeZone: String? = null

    val notificationDate: Date
        get() {
            // Parsed in the supplied time_zone, or in device local time when it is absent. A date
            // that is missing or fails to parse becomes the current time, so this is never null.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) {
                format.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                format.timeZone = TimeZone.getDefault()
            }
            var date: Date?
            try {
                date = format.parse(notificationDateString ?: "")
            } catch (e: ParseException) {
                e.printStackTrace()
                date = Date()
            }

            return date!!
        }
}
