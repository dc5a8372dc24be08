/*
 * Builds one editable block for an additional education entry in the registration form from an
 * EducationModel. The constructors inflate the layout and hide every fixed row. setData then walks
 * the model's values, fills and reveals only the rows whose name it recognises, and appends one
 * ExtraFieldsLayout per extra field. The start and end date fields open a date picker that writes
 * the chosen day back as text. The delete button hands this view to the hosting
 * Step2RegistrationActivity.
 */
package com.zalnevik.gradsgate.library.libs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.Step2RegistrationActivity;
import com.zalnevik.gradsgate.library.model.Step2Models.EducationModel;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraField;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddOtherEducationView extends LinearLayout {

    LinearLayout viewInstitutionLevel, viewDegreeLevel, viewMajor, viewCountry, viewStartDate,
            viewEndDate, viewExtraFields;
    TextView txtTitle;
    Button delete;
    public TextInputLayout inputLayoutInstitutionLevel, inputLayoutDegreeLevel, inputLayoutMajor,
            inputLayoutCountry, inputLayoutStartDate, inputLayoutEndDate;
    public TextInputEditText  txtInstitutionLevel, txtDegreeLevel, txtMajor, txtCountry, txtStartDate, txtEndDate;

    /**
     * Kept from init so openDatePicker can build its dialog. The delete click casts the same
     * context to Step2RegistrationActivity.
     */
    Context context;
    List<ObjectModel> majors = new ArrayList<>();
    /**
     * The model last passed to setData, or null until setData runs.
     */
    public EducationModel data;
    /**
     * Filled by setData in the same order as the model's extra fields. Each call appends, so
     * calling setData twice on one view doubles the extra rows and keeps the old ones.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();

    public AddOtherEducationView(Context context) {
        super(context);
        init(context);
    }

    public AddOtherEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddOtherEducationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so every instance has its children looked up and the delete
     * listener attached before setData can be called.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_add_other_education, this);

        viewInstitutionLevel = findViewById(R.id.viewInstitutionLevel);
        viewDegreeLevel = findViewById(R.id.viewDegreeLevel);
        viewMajor = findViewById(R.id.viewMajor);
        viewCountry = findViewById(R.id.viewCountry);
        viewStartDate = findViewById(R.id.viewStartDate);
        viewEndDate = findViewById(R.id.viewEndDate);
        viewExtraFields = findViewById(R.id.viewExtraFields);

        // Every fixed row starts hidden, and setData reveals only the rows named in the model, so
        // a row the model lacks stays hidden. The extra-fields container is not hidden here; it
        // stays empty until setData adds to it.
        viewInstitutionLevel.setVisibility(View.GONE);
        viewDegreeLevel.setVisibility(View.GONE);
        viewMajor.setVisibility(View.GONE);
        viewCountry.setVisibility(View.GONE);
        viewStartDate.setVisibility(View.GONE);
        viewEndDate.setVisibility(View.GONE);

        txtTitle = findViewById(R.id.txtTitle);
        txtInstitutionLevel = findViewById(R.id.txtInstitutionLevel);
        txtDegreeLevel = findViewById(R.id.txtDegreeLevel);
        txtMajor = findViewById(R.id.txtMajor);
        txtCountry = findViewById(R.id.txtCountry);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        inputLayoutInstitutionLevel = findViewById(R.id.inputLayoutInstitutionLevel);
        inputLayoutDegreeLevel = findViewById(R.id.inputLayoutDegreeLevel);
        inputLayoutMajor = findViewById(R.id.inputLayoutMajor);
        inputLayoutCountry = findViewById(R.id.inputLayoutCountry);
        inputLayoutStartDate = findViewById(R.id.inputLayoutStartDate);
        inputLayoutEndDate = findViewById(R.id.inputLayoutEndDate);

        delete = findViewById(R.id.deleteEdu);
        // The constructor's context must be a Step2RegistrationActivity, or this click throws
        // ClassCastException. The activity receives this view itself.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Step2RegistrationActivity)context).removeNewOtherEdu(AddOtherEducationView.this);
            }
        });
    }

    /**
     * isFirstOne hides the delete button, so the first entry offers no way to remove itself from
     * here. Call this once per view, after construction.
     */
    public void setData(boolean isFirstOne, EducationModel educationModel) {
        data = educationModel;
        delete.setVisibility(isFirstOne? GONE:VISIBLE);
        if (educationModel.getValues() != null) {
            for (final Step2Model model : educationModel.getValues()) {
                // A value without a type is skipped; the later values are still bound.
                if (model.getType() == null) {
                    continue;
                }

                // The title's visibility is set only inside the loop over typed values. With no
                // values, or none that has a type, it keeps whatever visibility the layout gives
                // it.
                if (isFirstOne){
                    txtTitle.setVisibility(VISIBLE);
                } else {
                    txtTitle.setVisibility(GONE);
                }

                // Prefixing "" turns a null name into the text "null", which matches no case
                // instead of throwing. If a name occurs twice, the later value overwrites the
                // earlier value's text and hint, and for dates its click listener.
                if ((""+model.getName()).equals("other_institution")) {
                    txtInstitutionLevel.setText("" + model.getDefault_value());
                    // A required field gets a trailing star, so the label Institution becomes the
                    // hint Institution *.
                    txtInstitutionLevel.setHint(model.getLabel() + (model.getRequired() ? " *" : ""));
                    viewInstitutionLevel.setVisibility(View.VISIBLE);
                } else {
                    if ((""+model.getName()).equals("other_degree")) {
                        txtDegreeLevel.setText("" + model.getDefault_value());
                        txtDegreeLevel.setHint(model.getLabel() + (model.getRequired() ? " *" : ""));
                        viewDegreeLevel.setVisibility(View.VISIBLE);
                    } else {
                        if ((""+model.getName()).equals("other_major")) {
                            txtMajor.setText("" + model.getDefault_value());
                            txtMajor.setHint(model.getLabel() + (model.getRequired()? " *":""));
                            viewMajor.setVisibility(View.VISIBLE);
                        } else if ((""+model.getName()).equals("other_location")) {
                            txtCountry.setText("" + model.getDefault_value());
                            txtCountry.setHint(model.getLabel() + (model.getRequired()? " *":""));
                            viewCountry.setVisibility(View.VISIBLE);
                        } else if ((""+model.getName()).equals("other_start_date")) {
                            txtStartDate.setText("" + model.getDefault_value());
                            txtStartDate.setHint(model.getLabel() + (model.getRequired() ? " *" : ""));
                            viewStartDate.setVisibility(View.VISIBLE);
                            // The listener is attached only when the model contains this field, so
                            // a hidden date row never gets a picker.
                            txtStartDate.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openDatePicker(txtStartDate);
                                }
                            });
                        } else if ((""+model.getName()).equals("other_end_date")) {
                            txtEndDate.setText("" + model.getDefault_value());
                            txtEndDate.setHint(model.getLabel() + (model.getRequired() ? " *" : ""));
                            viewEndDate.setVisibility(View.VISIBLE);
                            txtEndDate.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openDatePicker(txtEndDate);
                                }
                            });
                        }
                    }
                }
            }
        }
        // Each extra field gets its own ExtraFieldsLayout, built from its type, id and options.
        // The layout is added both to the on-screen container and to addExtraFieldViews.
        if (educationModel.getExtra_fields() != null){
            for (ExtraField e: educationModel.getExtra_fields()){
                ExtraFieldsLayout extraFieldLayout = new ExtraFieldsLayout(getContext());
                extraFieldLayout.setData(e.getFieldType(), e.getId(), e.getFieldOptions());
                viewExtraFields.addView(extraFieldLayout);
                addExtraFieldViews.add(extraFieldLayout);
            }
        }
    }

    /**
     * v must be a TextInputEditText, because the listener casts it. The dialog always opens on
     * today's date; any text already in the field is not read back to set the starting day.
     */
    void openDatePicker(final View v){
        // Locale.US keeps the written digits ASCII whatever the device language is.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // monthOfYear 0 is printed as 01. The time of day from getInstance is kept, but
                // the pattern drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                ((TextInputEditText) v).setText(dateFormat.format(newDate.getTime()));
            }
        };

        new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
