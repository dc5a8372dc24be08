package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

/** Gson model of one comment on a post (FeedItem.comments). */
class Comment {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("fullname")
    var fullName: String? = null

    @SerializedName("body")
    var body: String? = null
}
