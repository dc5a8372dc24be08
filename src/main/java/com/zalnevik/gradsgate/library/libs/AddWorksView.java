/*
 * Builds one editable block for a work-experience entry in the registration form from a
 * WorkExpModel. The constructors inflate the layout and hide every fixed row and the "currently"
 * switch. setData fills and reveals the rows whose names it recognises and wires industry and
 * country to a choice dialog and the dates to a picker. It also appends one ExtraFieldsLayout per
 * extra field. Choosing an option writes its name into the field and stores its id in
 * selected_industry or selected_country, so the text and the stored id come from the same option.
 * The switch hides the end-date row while it is checked, and delete passes this view to the
 * hosting Step2RegistrationActivity.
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
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraField;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;
import com.zalnevik.gradsgate.library.model.Step2Models.WorkExpModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddWorksView extends LinearLayout {

    /**
     * Hidden until the model has an exp_end_date value, because it only toggles that row.
     */
    public Switch currentlySwitch;
    LinearLayout viewJobTitle, viewCompanyName, viewIndustry, viewCountry, viewStartDate, viewEndDate,
            viewExtraFields;
    TextView txtTitle;
    Button delete;
    public TextInputLayout inputLayoutJobTitle, inputLayoutCompanyName, inputLayoutIndustry,
            inputLayoutCountry, inputLayoutStartDate, inputLayoutEndDate;
    public TextInputEditText txtJobTitle, txtCompanyName, txtIndustry, txtCountry, txtStartDate, txtEndDate;
    /**
     * Ids of the options picked in the dialog, starting as "". setData does not set them, so they
     * stay empty even when a default text is shown, until the user makes a pick.
     */
    public String selected_industry = "", selected_country = "";
    /**
     * Filled by setData in the model's extra-field order. Each call appends, so a second setData
     * call doubles the rows.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();

    Context context;
    /**
     * The model last passed to setData, or null before that.
     */
    public WorkExpModel data;

    public AddWorksView(Context context) {
        super(context);
        init(context);
    }

    public AddWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddWorksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so child lookups, hiding and both listeners are in place before
     * setData is called.
     */
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_add_works, this);
        this.context = context;
        viewJobTitle = findViewById(R.id.viewJobTitle);
        viewCompanyName = findViewById(R.id.viewCompanyName);
        viewIndustry = findViewById(R.id.viewIndustry);
        viewCountry = findViewById(R.id.viewCountry);
        viewStartDate = findViewById(R.id.viewStartDate);
        viewEndDate = findViewById(R.id.viewEndDate);
        viewExtraFields = findViewById(R.id.viewExtraFields);
        currentlySwitch = findViewById(R.id.currentlySwitch);

        // Every fixed row starts hidden, and setData reveals only the rows the model names.
        viewJobTitle.setVisibility(View.GONE);
        viewCompanyName.setVisibility(View.GONE);
        viewIndustry.setVisibility(View.GONE);
        viewCountry.setVisibility(View.GONE);
        viewStartDate.setVisibility(View.GONE);
        viewEndDate.setVisibility(View.GONE);
        currentlySwitch.setVisibility(View.GONE);

        txtTitle = findViewById(R.id.txtTitle);
        txtJobTitle = findViewById(R.id.txtJobTitle);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        txtIndustry = findViewById(R.id.txtIndustry);
        txtCountry = findViewById(R.id.txtCountry);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        inputLayoutJobTitle = findViewById(R.id.inputLayoutJobTitle);
        inputLayoutCompanyName = findViewById(R.id.inputLayoutCompanyName);
        inputLayoutCountry = findViewById(R.id.inputLayoutCountry);
        inputLayoutIndustry = findViewById(R.id.inputLayoutIndustry);
        inputLayoutStartDate = findViewById(R.id.inputLayoutStartDate);
        inputLayoutEndDate = findViewById(R.id.inputLayoutEndDate);

        delete = findViewById(R.id.deleteWork);
        // The constructor's context must be a Step2RegistrationActivity, or this click throws
        // ClassCastException. The activity receives this view itself.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Step2RegistrationActivity)context).removeNewWork(AddWorksView.this);
            }
        });

        // Checking the switch hides the end-date row, and unchecking shows it again. Only
        // visibility changes; text already in txtEndDate is kept.
        currentlySwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                viewEndDate.setVisibility(View.GONE);
            } else {
                viewEndDate.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the education block, the title is set before the loop, so it follows isFirstOne even
     * when the model has no values.
     */
    public void setData(boolean isFirstOne, WorkExpModel workExpModel) {
        data = workExpModel;
        if (isFirstOne){
            txtTitle.setVisibility(VISIBLE);
        } else {
            txtTitle.setVisibility(GONE);
        }
        delete.setVisibility(isFirstOne? GONE:VISIBLE);
        if (workExpModel.getValues() != null) {
            for (final Step2Model model : workExpModel.getValues()) {
                // A value without a type is skipped; the later values are still bound.
                if (model.getType() == null) {
                    continue;
                }

                // "" turns a null name into "null", which matches no case. A repeated name
                // overwrites the earlier text, hint and listener.
                if ((""+model.getName()).equals("ex_t")) {
                    txtJobTitle.setText("" + model.getDefault_value());
                    // Required fields get a trailing star, so the label Company becomes the hint
                    // Company *.
                    txtJobTitle.setHint(model.getLabel() + (model.getRequired() ? " *" : ""));
                    viewJobTitle.setVisibility(View.VISIBLE);
                } else if ((""+model.getName()).equals("ex_c")) {
                    txtCompanyName.setText("" + model.getDefault_value());
                    txtCompanyName.setHint(model.getLabel() + (model.getRequired()? " *":""));
                    viewCompanyName.setVisibility(View.VISIBLE);
                } else if ((""+model.getName()).equals("ex_industry")) {
                    txtIndustry.setText("" + model.getDefault_value());
                    txtIndustry.setHint(model.getLabel() + (model.getRequired()? " *":""));
                    viewIndustry.setVisibility(View.VISIBLE);
                    // The listener captures this model, so the dialog lists its options as they
                    // are when the user clicks.
                    txtIndustry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtIndustry, model.getOptions());
                        }
                    });
                } else if ((""+model.getName()).equals("ex_l")) {
                    txtCountry.setText("" + model.getDefault_value());
                    txtCountry.setHint(model.getLabel() + (model.getRequired()? " *":""));
                    viewCountry.setVisibility(View.VISIBLE);
                    txtCountry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtCountry, model.getOptions());
                        }
                    });
                } else if ((""+model.getName()).equals("exp_start_date")) {
                    txtStartDate.setText("" + model.getDefault_value());
                    txtStartDate.setHint(model.getLabel() + (model.getRequired()? " *":""));
                    viewStartDate.setVisibility(View.VISIBLE);
                    txtStartDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtStartDate);
                        }
                    });
                } else if ((""+model.getName()).equals("exp_end_date")) {
                    txtEndDate.setText("" + model.getDefault_value());
                    txtEndDate.setHint(model.getLabel() + (model.getRequired()? " *":""));
                    viewEndDate.setVisibility(View.VISIBLE);
                    // The switch appears only alongside the end-date row, so toggling it never
                    // reveals a row the model did not ask for.
                    currentlySwitch.setVisibility(View.VISIBLE);
                    txtEndDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtEndDate);
                        }
                    });
                }
            }
        }
        if (workExpModel.getExtra_fields() != null){
            for (ExtraField e: workExpModel.getExtra_fields()){
                ExtraFieldsLayout extraFieldLayout = new ExtraFieldsLayout(getContext());
                extraFieldLayout.setData(e.getFieldType(), e.getId(), e.getFieldOptions());
                viewExtraFields.addView(extraFieldLayout);
                addExtraFieldViews.add(extraFieldLayout);
            }
        }
    }

    /**
     * v must be a TextInputEditText, because the choice handler casts it. ArrayAdapter shows each
     * ObjectModel with its toString text in a single-line list item.
     */
    void openOptionDialog(final View v, final List<ObjectModel> options){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, options);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, and the adapter rows follow options, so it
                // indexes the list directly.
                String id = options.get(which).getId();
                String value = options.get(which).getName();
                ((TextInputEditText) v).setText(value);
                // Views are compared by identity: an option picked for txtIndustry sets
                // selected_industry, and one picked for txtCountry sets selected_country. For any
                // other view, only the text is set.
                if (v == txtIndustry){
                    selected_industry = id;
                } else if (v == txtCountry){
                    selected_country = id;
                }
            }
        });
        // The builder has no title or buttons, so tapping a row or dismissing the dialog are the
        // only ways out. Dismissing leaves the text and stored id unchanged.
        builder.show();
    }

    /**
     * v must be a TextInputEditText. The dialog opens on today's date and, on confirm, replaces
     * the field's text with the picked day.
     */
    void openDatePicker(final View v){
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Months are zero-based in both DatePicker and Calendar, so monthOfYear 0 is
                // printed as 01 by the yyyy-MM-dd pattern. The time of day from getInstance is not
                // printed.
                newDate.set(year, monthOfYear, dayOfMonth);
                ((TextInputEditText) v).setText(dateFormat.format(newDate.getTime()));
            }
        };

        new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
