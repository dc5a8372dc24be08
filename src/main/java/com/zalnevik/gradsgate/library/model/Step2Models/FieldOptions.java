/*
 * Options for an extra field: its label, a Boolean required flag that can be null, and its
 * selectable values.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class FieldOptions {
    private String labels;
    private Boolean required;
    private List<ObjectModel> values;

    public String getLabels() { return labels; }

    public Boolean getRequired() { return required; }

    public List<ObjectModel> getValues() { return values; }
}
