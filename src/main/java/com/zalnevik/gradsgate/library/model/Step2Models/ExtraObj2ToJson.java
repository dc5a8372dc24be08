/*
 * Fixed id/value pair with no getters, so a JSON serializer can only reach it through reflection.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

public class ExtraObj2ToJson {
    private final String id;
    private final String value;

    public ExtraObj2ToJson(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
