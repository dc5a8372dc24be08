/*
 * One extra form field: an id, its input type and the options that configure it.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

public class ExtraField {
    private String id;
    private String fieldType;
    private FieldOptions fieldOptions;

    public String getId() { return id; }

    public String getFieldType() { return fieldType; }

    public FieldOptions getFieldOptions() { return fieldOptions; }
}
