/*
 * A LinearLayout that inflates one education entry of a registration form, starts with every input
 * row hidden, and shows only the rows whose name codes appear in the EducationModel passed to
 * setData. Degree, faculty, major and country open a single-choice list; picking a degree rebuilds
 * the faculty and major lists from the model by degree id, and picking a faculty rebuilds the
 * major list by college id. Each picked option's name goes into its text box and its id into a
 * public selected_ field. Start and end dates come from a date picker, and each extra field in the
 * model adds an ExtraFieldsLayout child. The delete button casts the context to
 * Step2RegistrationActivity and asks it to remove this view, so the view must be created with that
 * activity as its context.
 */
package com.zalnevik.gradsgate.library.libs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

/**
 * Each of the three constructors ends in init, so the inflated children and listeners exist
 * however the view is created.
 */
public class AddEducationView extends LinearLayout {

    /**
     * Set by setData; the option dialog's click handler reads its values again to rebuild the
     * faculty and major lists.
     */
    public EducationModel data;

    Context context;

    TextView lbUniversityName;

    LinearLayout viewUniversityName;
    LinearLayout viewDegreeLevel;
    LinearLayout viewFaculty;
    LinearLayout viewMajor;
    LinearLayout viewCountry;
    LinearLayout viewStartDate;
    LinearLayout viewEndDate;
    public Switch currentlySwitch;
    LinearLayout viewExtraFields;
    Button delete;

    public TextInputEditText txtUniversityName;
    public TextInputEditText txtDegreeLevel;
    public TextInputEditText txtFaculty;
    public TextInputEditText txtMajor;
    public TextInputEditText txtCountry;
    public TextInputEditText txtStartDate;
    public TextInputEditText txtEndDate;

    public TextInputLayout inputLayoutUniversityName;
    public TextInputLayout inputLayoutDegreeLevel;
    public TextInputLayout inputLayoutFaculty;
    public TextInputLayout inputLayoutMajor;
    public TextInputLayout inputLayoutCountry;
    public TextInputLayout inputLayoutStartDate;
    public TextInputLayout  inputLayoutEndDate;

    /**
     * Each holds the id of the chosen option, while the matching text box shows its name; an empty
     * string means nothing has been picked yet.
     */
    public String selected_degree = "";
    public String selected_faculty = "";
    public String selected_major = "";
    public String selected_country = "";

    /**
     * Both start empty, so setData hides the faculty and major rows until a degree (and then a
     * faculty) has filled them.
     */
    List<ObjectModel> faculties = new ArrayList<>();
    List<ObjectModel> majors = new ArrayList<>();

    /**
     * One ExtraFieldsLayout per extra field, appended every time setData runs; nothing in this
     * class clears it.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();

    public AddEducationView(Context context) {
        super(context);
        init(context);
    }

    public AddEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddEducationView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must be inflated into this view before the findViewById calls, or they would find
     * no children.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_add_education, this);

        this.lbUniversityName = findViewById(R.id.lbUniversityName);
        this.viewUniversityName = findViewById(R.id.viewUniversityName);
        this.viewDegreeLevel = findViewById(R.id.viewDegreeLevel);
        this.viewFaculty = findViewById(R.id.viewFaculty);
        this.viewMajor = findViewById(R.id.viewMajor);
        this.viewCountry = findViewById(R.id.viewCountry);
        this.viewStartDate = findViewById(R.id.viewStartDate);
        this.viewEndDate = findViewById(R.id.viewEndDate);
        this.viewExtraFields = findViewById(R.id.viewExtraFields);


        this.currentlySwitch = findViewById(R.id.currentlySwitch);

        // Hiding every row here means that only the codes present in the model passed to setData
        // become visible.
        this.lbUniversityName.setVisibility(GONE);
        this.viewUniversityName.setVisibility(GONE);
        this.viewDegreeLevel.setVisibility(GONE);
        this.viewFaculty.setVisibility(GONE);
        this.viewMajor.setVisibility(GONE);
        this.viewCountry.setVisibility(GONE);
        this.viewStartDate.setVisibility(GONE);
        this.viewEndDate.setVisibility(GONE);
        this.currentlySwitch.setVisibility(GONE);




        this.txtUniversityName = findViewById(R.id.txtUniversityName);
        this.txtDegreeLevel = findViewById(R.id.txtDegreeLevel);
        this.txtFaculty = findViewById(R.id.txtFaculty);
        this.txtMajor = findViewById(R.id.txtMajor);
        this.txtCountry = findViewById(R.id.txtCountry);
        this.txtStartDate = findViewById(R.id.txtStartDate);
        this.txtEndDate = findViewById(R.id.txtEndDate);

        this.inputLayoutUniversityName = findViewById(R.id.inputLayoutUniversityName);
        this.inputLayoutDegreeLevel = findViewById(R.id.inputLayoutDegreeLevel);
        this.inputLayoutFaculty = findViewById(R.id.inputLayoutFaculty);
        this.inputLayoutMajor = findViewById(R.id.inputLayoutMajor);
        this.inputLayoutCountry = findViewById(R.id.inputLayoutCountry);
        this.inputLayoutStartDate = findViewById(R.id.inputLayoutStartDate);
        this.inputLayoutEndDate = findViewById(R.id.inputLayoutEndDate);

        this.delete = findViewById(R.id.deleteEdu);

        // The cast needs the hosting activity as context; any other context throws
        // ClassCastException on click.
        this.delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Step2RegistrationActivity)context).removeNewEdu(AddEducationView.this);
            }
        });

        // Checked hides the end-date row and unchecked shows it again; the switch itself stays
        // hidden unless setData binds an end-date field.
        this.currentlySwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if(isChecked) {
                viewEndDate.setVisibility(GONE);
            } else {
                viewEndDate.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * isFirstOne hides the delete button and shows the university as a read-only label rather than
     * an editable input. Each value is matched against a fixed set of name codes, and any other
     * code is ignored.
     */
    public void setData(boolean isFirstOne, EducationModel data) {
        this.data = data;

        this.delete.setVisibility(isFirstOne ? GONE : VISIBLE);

        if(data.getValues() != null) {
            for (Step2Model value : data.getValues()) {
                // A value with a null type is skipped; the later values are still bound.
                if (value.getType() == null) continue;
                // Concatenating with "" turns a null name into the text "null", so equals never
                // throws and such a value matches no code.
                if (("" + value.getName()).equals("ed_i")) {
                    this.lbUniversityName.setText("" + value.getDefault_value());
                    this.txtUniversityName.setText("" + value.getDefault_value());
                    // The hint is the label plus " *" for required fields, so a required value
                    // labelled "Degree" shows the hint "Degree *".
                    this.txtUniversityName.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));

                    // The first entry keeps the default as a fixed label. Later entries hide the
                    // label and clear both the label and the input, so the user types a new
                    // university even though a default was set just above.
                    if (isFirstOne) {
                        this.lbUniversityName.setVisibility(VISIBLE);
                        this.viewUniversityName.setVisibility(GONE);
                    } else {
                        this.lbUniversityName.setVisibility(GONE);
                        this.lbUniversityName.setText("");
                        this.viewUniversityName.setVisibility(VISIBLE);
                        this.txtUniversityName.setText("");
                    }
                } else if (("" + value.getName()).equals("ed_d")) {
                    this.txtDegreeLevel.setText("" + value.getDefault_value());
                    this.txtDegreeLevel.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    this.viewDegreeLevel.setVisibility(VISIBLE);
                    this.txtDegreeLevel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures this value, so it shows this field's own
                            // option list when tapped.
                            openOptionDialog(txtDegreeLevel, value.getOptions());
                        }
                    });
                } else if (("" + value.getName()).equals("ed_c")) {
                    this.txtFaculty.setText("" + value.getDefault_value());
                    this.txtFaculty.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    // At the first binding, faculties is still empty and the row stays hidden; the
                    // degree handler in openOptionDialog shows it once matching faculties exist.
                    this.viewFaculty.setVisibility(faculties.size() > 0 ? VISIBLE : GONE);

                    this.txtFaculty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This passes the shared faculties list, so the dialog shows whatever
                            // the last degree choice left in it.
                            openOptionDialog(txtFaculty, faculties);
                        }
                    });
                } else if (("" + value.getName()).equals("ed_m")) {
                    this.txtMajor.setText("" + value.getDefault_value());
                    this.txtMajor.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    this.viewMajor.setVisibility(majors.size() > 0 ? VISIBLE : GONE);
                    this.txtMajor.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtMajor, majors);
                        }
                    });
                } else if (("" + value.getName()).equals("ed_l")) {
                    this.txtCountry.setText("" + value.getDefault_value());
                    this.txtCountry.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    this.viewCountry.setVisibility(VISIBLE);
                    this.txtCountry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtCountry, value.getOptions());
                        }
                    });
                } else if (("" + value.getName()).equals("edu_start_date")) {
                    this.txtStartDate.setText("" + value.getDefault_value());
                    this.txtStartDate.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    this.viewStartDate.setVisibility(VISIBLE);
                    this.txtStartDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtStartDate);
                        }
                    });
                } else if (("" + value.getName()).equals("edu_end_date")) {
                    this.txtEndDate.setText("" + value.getDefault_value());
                    this.txtEndDate.setHint("" + value.getLabel() + (value.getRequired() ? " *" : ""));
                    this.viewEndDate.setVisibility(VISIBLE);
                    // The "currently" switch is shown only alongside an end-date field, because
                    // its sole effect is hiding that row.
                    this.currentlySwitch.setVisibility(VISIBLE);
                    this.txtEndDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtEndDate);
                        }
                    });
                }
            }
        }

        // Each extra field becomes a child view configured from its type, id and options. It is
        // also kept in addExtraFieldViews, so its value can be reached later.
        if(data.getExtra_fields() != null) {
            for (ExtraField field : data.getExtra_fields()) {
                ExtraFieldsLayout addExtraFieldView = new ExtraFieldsLayout(getContext());
                addExtraFieldView.setData(field.getFieldType(), field.getId(), field.getFieldOptions());
                this.viewExtraFields.addView(addExtraFieldView);
                addExtraFieldViews.add(addExtraFieldView);
            }
        }
    }

    /**
     * The adapter renders each option with its toString. On a pick, the option's name is written
     * into v, which must be a TextInputEditText. The branch is then chosen by comparing v by
     * identity with the four text boxes, so any other view only gets its text set.
     */
    void openOptionDialog(View v, List<ObjectModel> options) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel> (context, android.R.layout.simple_list_item_1, options);
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected_value = options.get(which).getId();
                String selected_name = options.get(which).getName();

                ((TextInputEditText)v).setText(selected_name);

                // A new degree clears both dependent lists and refills them from the ed_c and ed_m
                // options. For example, with degree id "3", only options whose degree_id equals 3
                // are kept. A non-numeric id makes Integer.parseInt throw NumberFormatException.
                if(v == txtDegreeLevel) {
                    faculties.clear();
                    majors.clear();
                    selected_degree = selected_value;
                    if(data.getValues() != null) {
                        for (Step2Model value : data.getValues()) {
                            if(("" + value.getName()).equals("ed_c")) {
                                if(value.getOptions() != null) {
                                    for (ObjectModel option : value.getOptions()) {
                                        if(option.getDegree_id() == Integer.parseInt(selected_degree)) {
                                            faculties.add(option);
                                        }
                                    }
                                }
                            }
                        }
                        for (Step2Model value : data.getValues()) {
                            if(("" + value.getName()).equals("ed_m")) {
                                if(value.getOptions() != null) {
                                    for (ObjectModel option : value.getOptions()) {
                                        if(option.getDegree_id() == Integer.parseInt(selected_degree)) {
                                            majors.add(option);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The earlier faculty and major may not belong to the new degree. Both ids and
                    // both text boxes are therefore reset, and each row shows only if its rebuilt
                    // list has entries.
                    viewFaculty.setVisibility(faculties.size() > 0 ? VISIBLE : GONE);
                    viewMajor.setVisibility(majors.size() > 0 ? VISIBLE : GONE);
                    selected_faculty = "";
                    selected_major = "";

                    txtMajor.setText("");
                    txtFaculty.setText("");
                } else if(v == txtFaculty) {
                    // Picking a faculty replaces the degree-filtered major list with majors whose
                    // college_id matches the faculty id. For example, faculty id "12" keeps
                    // options with college_id 12, even if they were not in the degree-filtered
                    // list.
                    majors.clear();
                    selected_faculty = selected_value;
                    if(data.getValues() != null) {
                        for (Step2Model value : data.getValues()) {
                            if(("" + value.getName()).equals("ed_m")) {
                                if(value.getOptions() != null) {
                                    for (ObjectModel option : value.getOptions()) {
                                        if(option.getCollege_id() == Integer.parseInt(selected_faculty)) {
                                            majors.add(option);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A stale major is cleared, and the major row hides when the faculty has no
                    // majors.
                    viewMajor.setVisibility(majors.size() > 0 ? VISIBLE : GONE);
                    selected_major = "";
                    txtMajor.setText("");

                } else if(v == txtMajor) {
                    // Major and country have no dependent lists, so only their id is stored.
                    selected_major = selected_value;
                } else if(v == txtCountry) {
                    selected_country = selected_value;
                }
            }
        });
        builderSingle.show();
    }

    /**
     * The picker opens on today's date. The chosen date is written into v, which must be a
     * TextInputEditText, as year-month-day text.
     */
    void openDatePicker(View v) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar's, so it can be passed
                        // straight to set; month index 0 formats as "01". The time of day left in
                        // this calendar is not printed by the pattern.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        ((TextInputEditText)v).setText(dateFormat.format(calendar.getTime()));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }
}
