/*
 * The whole step-2 form: education, other education and work experience sections. other_education
 * reuses the education shape, and a missing section reads null.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

public class Step2Response {
    private EducationModel education;
    private EducationModel other_education;
    private WorkExpModel work_experience;

    public EducationModel getEducation() { return education; }

    public EducationModel getOther_education() { return other_education; }

    public WorkExpModel getWork_experience() { return work_experience; }
}
