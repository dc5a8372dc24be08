/*
 * Read-only form section holding its field definitions and extra fields; both read null if never
 * set.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class EducationModel {
    private List<Step2Model> values;
    private List<ExtraField> extra_fields;

    public List<Step2Model> getValues() { return values; }

    public List<ExtraField> getExtra_fields() { return extra_fields; }
}
