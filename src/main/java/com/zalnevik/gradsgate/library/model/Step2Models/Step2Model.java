/*
 * One form field: type, name, label and options. default_value starts as "" so it reads "" unless
 * set, and the primitive required reads false when unset.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class Step2Model {
    private String type;
    private String name;
    private String label;
    private String default_value = "";
    private boolean required;
    private List<ObjectModel> options;

    public String getType() { return type; }

    public String getName() { return name; }

    public String getLabel() { return label; }

    public String getDefault_value() { return default_value; }

    public boolean getRequired() { return required; }

    public List<ObjectModel> getOptions() { return options; }
}
