/*
 * Gson-mapped model of one feed post, holding its author's profile, job-listing details, media,
 * link preview and like/comment counters. The server's text timestamps are kept as raw strings and
 * only turned into Date values when read: each date getter parses "yyyy-MM-dd HH:mm:ss" in the
 * item's time_zone, or in device local time when that is absent. The counters are also kept as
 * strings, and the increment and decrement helpers parse them, change them and write them back.
 * Reading youtubeId has a side effect: it overwrites postImage with a thumbnail URL, so anything
 * that shows the image should read it after youtubeId.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class FeedItem {
    // User description
    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("user_university_name")
    var userUniversityName: String? = null

    @SerializedName("user_image")
    var userImage: String? = null

    @SerializedName("user_fname")
    var userFirstName: String? = null

    @SerializedName("user_lname")
    var userLastName: String? = null

    @SerializedName("user_level")
    var userLevel: String? = null

    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("gender_name")
    var gender_name: String? = null

    @SerializedName("nationality")
    var nationality: String? = null

    @SerializedName("batch_of")
    var batchOf: String? = null

    @SerializedName("company")
    var company: String? = null

    @SerializedName("major_name")
    var majorName: String? = null

    @SerializedName("degree_name")
    var degree_name: String? = null

    @SerializedName("faculty_name")
    var faculty_name: String? = null

    @SerializedName("job_title")
    var jobTitle: String? = null

    @SerializedName("student_major_name")
    var studentMajorName: String? = null

    @SerializedName("grade")
    var grade: String? = null

    @SerializedName("email")
    var email: String? = null


    @SerializedName("job_status")
    var job_status: String? = null


    @SerializedName("website")
    var website: String? = null

    @SerializedName("industry_name")
    var industryName: String? = null

    @SerializedName("role_name")
    var roleName: String? = null

    @SerializedName("duites")
    var duties: String? = null

    @SerializedName("skills")
    var skills: String? = null

    @SerializedName("is_company_listing")
    var isCompanyListing: Boolean = false

    @SerializedName("is_workshop_listing")
    var isWorkshopListing: Boolean = false

    @SerializedName("langauges")
    var languages: String? = null

    @SerializedName("working_hours")
    var working_hours: String? = null

    @SerializedName("number_of_vacancies")
    var number_of_vacancies: String? = null

    @SerializedName("salary")
    var salary: String? = null

    @SerializedName("years_of_experience")
    var years_of_experience: String? = null

    @SerializedName("other_compensation")
    var other_compensation: String? = null

    @SerializedName("require_resume")
    var require_resume: Boolean? = false

    // Post description
    @SerializedName("post_id")
    var postId: String? = null

    @SerializedName("post_type")
    var postType: String? = null

    @SerializedName("highlighted")
    var highlighted: String? = null

    @SerializedName("event_status_txt")
    var eventStatusTxt: String? = null

    @SerializedName("event_status_num")
    var eventStatusNum: String? = null

    @SerializedName("event_count")
    var eventCount: String? = null


    /**
     * The setter is private, so Gson and setPostStartDate are the only ways this string changes;
     * postStartDate parses it on every read.
     */
    @SerializedName("post_start_date")
    var postStartDateString: String? = null
        private set


    @SerializedName("post_end_date")
    var postEndDate: String? = null


    /**
     * Shared by postDate, postStartDate, postEndsDate and the postDate setter.
     * TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a bad value
     * shifts the times rather than failing.
     */
    @SerializedName("time_zone")
    private var timeZone: String? = null


    /**
     * The getter turns a missing coordinate into "0", so callers parsing lon or lat never see
     * null, but an absent location reads as zero.
     */
    @SerializedName("long")
    var lon: String? = null
        get() = field ?: "0"

    @SerializedName("lat")
    var lat: String? = null
        get() = field ?: "0"

    @SerializedName("post_name")
    var postName: String? = null


    @SerializedName("is_video")
    var isVideo: Int = 0

    @SerializedName("video_url")
    private var videoUrlString: String? = null

    // Also points postImage at the video thumbnail when an id is found
    val youtubeId: String?
        get() {
            if (isVideo == 1) {
                // The lookbehind matches text after "watch?v=", "/videos/" or "embed/", and the
                // match runs up to the next '#', '&' or '?'. For example,
                // ".../watch?v=abc123&t=10" yields "abc123".
                val pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*")
                val matcher = pattern.matcher(videoUrlString!!)
                if (matcher.find()) {
                    // The thumbnail URL is built from the matched id, so after this read postImage
                    // no longer holds whatever the server sent.
                    postImage = "http://img.youtube.com/vi/" + matcher.group() + "/mqdefault.jpg"
                    return matcher.group()
                }
            }
            return null
        }


    @SerializedName("job_type")
    var jobType: String? = null

    @SerializedName("post_date")
    private var postDateString: String? = null
    /**
     * The date is parsed again on every read. Nothing is cached, so a later change to
     * postDateString or timeZone shows up at once.
     */
    var postDate: Date
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) {
                format.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                format.timeZone = TimeZone.getDefault()
            }
            var date: Date?
            try {
                // An empty string throws ParseException, so a null post_date goes to the catch
                // branch and becomes the current time.
                date = format.parse(postDateString ?: "")
            } catch (e: ParseException) {
                e.printStackTrace()
                // A missing or unparseable date becomes the current time, so this getter never
                // returns null.
                date = Date()
            }

            return date!!
        }
        set(postDate) {
            // Formats in the item's time_zone, as the getter reads it, so the instant is kept.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) simpleDateFormat.timeZone = TimeZone.getTimeZone(timeZone)
            this.postDateString = simpleDateFormat.format(postDate)
        }

    /**
     * This getter reads the raw post_start_date string. A null string returns null at once through
     * the elvis return, before any parse is tried.
     */
    val postStartDate: Date?
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) {
                format.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                format.timeZone = TimeZone.getDefault()
            }
            var date: Date?
            try {
                date = format.parse(postStartDateString ?: return null)
            } catch (e: ParseException) {
                e.printStackTrace()
                // Unlike postDate, a missing or bad start date yields null rather than the
                // current time.
                date = null
            }

            return date
        }

    /**
     * This is the only public writer of the start date. The value is stored as given and is
     * checked only when postStartDate parses it.
     */
    fun setPostStartDate(postStartDate: String) {
        this.postStartDateString = postStartDate
    }

    /**
     * Parses the public postEndDate string. The Date-typed name differs from the field so that
     * both can exist side by side.
     */
    val postEndsDate: Date?
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (timeZone != null) {
                format.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                format.timeZone = TimeZone.getDefault()
            }
            var date: Date?
            try {
                date = format.parse(postEndDate ?: return null)
            } catch (e: ParseException) {
                e.printStackTrace()
                // Null when missing or unparseable, as with postStartDate.
                date = null
            }

            return date
        }


    @SerializedName("post_location")
    var postLocation: String? = null


    // Images
    @SerializedName("post_image")
    var postImage: String? = null
        get() = if (field != null && field == "") null else field

    @SerializedName("post_images")
    var postImages: Array<String>? = null
        get() = if (field != null && field!!.isEmpty()) null else field

    @SerializedName("post_body")
    var postBody: String? = null

    // Links
    @SerializedName("hasLink")
    private var hasLink: Boolean = false

    /**
     * The field and the function share the name hasLink, so the JVM getter is written out by hand
     * instead of coming from a Kotlin property.
     */
    fun hasLink(): Boolean {
        return hasLink
    }

    fun setHasLink(hasLink: Boolean) {
        this.hasLink = hasLink
    }

    @SerializedName("URL")
    var url: String? = null

    @SerializedName("linkImageUrl")
    var linkImageUrl: String? = null

    @SerializedName("linkTitle")
    var linkTitle: String? = null

    @SerializedName("linkDescription")
    var linkDescription: String? = null

    @SerializedName("shareLink")
    var shareLink: String? = null

    // Counters
    @SerializedName("likes_count")
    var likesCount: String? = null

    @SerializedName("comments_count")
    var commentsCount: String? = null

    /**
     * Whether the current user has liked the post. It is kept separately from likesCount, so the
     * two must be updated together.
     */
    @SerializedName("user_post_like_status")
    var isUserPostLikeStatus: Boolean = false

    @SerializedName("comments")
    var comments: ArrayList<Comment>? = null

    // Helpers
    private var newComment: String = ""

    fun getNewComment(): String {
        return newComment
    }

    fun setNewComment(newComment: String) {
        this.newComment = newComment
    }

    /**
     * Text that does not parse counts as 0, so "5" becomes "6" and "abc" becomes "1".
     */
    fun incrementLikesCount() {
        var likesInt = 0
        try {
            likesInt = Integer.parseInt(likesCount!!)
        } catch (e: NumberFormatException) {
        }

        this.likesCount = String.format("%d", likesInt + 1)
    }

    fun decrementLikesCount() {
        // The fallback starts at 1, so text that does not parse becomes "0" instead of "-1"; "5"
        // becomes "4". A parsed "0" still drops to "-1".
        var likesInt = 1
        try {
            likesInt = Integer.parseInt(likesCount!!)
        } catch (e: NumberFormatException) {
        }

        this.likesCount = String.format("%d", likesInt - 1)
    }

    /**
     * Same rule as incrementLikesCount: "12" becomes "13", and unparseable text becomes "1".
     */
    fun incrementCommentsCount() {
        var commentsInt = 0
        try {
            commentsInt = Integer.parseInt(commentsCount!!)
        } catch (e: NumberFormatException) {
        }

        this.commentsCount = String.format("%d", commentsInt + 1)
    }

    /**
     * Same rule as decrementLikesCount: unparseable text becomes "0".
     */
    fun decrementCommentsCount() {
        var commentsInt = 1
        try {
            commentsInt = Integer.parseInt(commentsCount!!)
        } catch (e: NumberFormatException) {
        }

        this.commentsCount = String.format("%d", commentsInt - 1)
    }

    override fun equals(o: Any?): Boolean {
        // Two items with the same runtime class and equal postId are equal, and this includes two
        // items whose postId is null. Otherwise the check falls back to identity.
        if (o?.javaClass == FeedItem::class.java && (o as FeedItem).postId == postId) {
            return true
        }
        return super.equals(o)
    }

    /**
     * Hashes only postId, which matches equals: items that are equal by postId get the same hash,
     * and a null id hashes to 0.
     */
    override fun hashCode(): Int = postId?.hashCode() ?: 0

    /**
     * Read-only view of video_url. Unlike youtubeId it returns the raw string whatever isVideo
     * says.
     */
    val videoUrl: String?
        get() = videoUrlString
}
