/*
 * Gson model of one donation item; each field takes the JSON key named in its SerializedName and
 * stays null when that key is absent.
 */
package com.zalnevik.gradsgate.library.model.donate

import com.google.gson.annotations.SerializedName

class DonateModel {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("url")
    var url: String? = null
}
