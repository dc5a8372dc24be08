/*
 * Gson model of an id/name pair; either reads null when its key is missing.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class Option {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null
}
