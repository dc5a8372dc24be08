/*
 * A compound form field that inflates one layout holding both a free-text input and a tap-to-pick
 * dropdown, hides both, and later shows only one of them. The type string passed to setData
 * decides everything. "text" sends the hint, value and error to the text input, and any other type
 * uses the dropdown, whose pick a dialog stores in selectedValue. Call setData before getValue or
 * setError: type starts empty, so until then both fall into the dropdown branch.
 */
package com.zalnevik.gradsgate.library.libs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.FieldOptions;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;

import java.util.ArrayList;
import java.util.List;

public class ExtraFieldsLayout extends LinearLayout {
    public TextInputEditText txtLbValue, txtDropDown;
    public TextInputLayout inputLayoutLbValue, inputLayoutDropDown;
    LinearLayout viewLabel, viewDropDown;
    Context context;
    /**
     * Set only by the dialog's item click, so it stays null until the user picks an option;
     * setData does not reset it.
     */
    public ExtraObj2ToJson selectedValue = null;
    List<ObjectModel> dropDownOptions = new ArrayList<>();
    public boolean isRequired = false;
    private String type = "";
    private String fieldId = "";

    public ExtraFieldsLayout(Context context) {
        super(context);
        init(context);
    }

    public ExtraFieldsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtraFieldsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which the findViewById calls below rely on.
        inflater.inflate(R.layout.layout_extra_field, this);

        viewLabel = findViewById(R.id.viewLabel);
        viewDropDown = findViewById(R.id.viewDropDown);

        inputLayoutLbValue = findViewById(R.id.inputLayoutLbValue);
        inputLayoutDropDown = findViewById(R.id.inputLayoutDropDown);

        txtLbValue = findViewById(R.id.txtLbValue);
        txtDropDown = findViewById(R.id.txtDropDown);

        // Both start hidden so that setData can reveal just the one that matches the type.
        viewLabel.setVisibility(GONE);
        viewDropDown.setVisibility(GONE);

    }

    public void setData(String type, String id, FieldOptions fieldOptions) {
        fieldId = id;
        this.type = type;
        if (fieldOptions != null) {
            // getRequired is boxed, so the null check avoids an unboxing exception; on null,
            // isRequired keeps its prior value.
            if (fieldOptions.getRequired() !=null)
            isRequired = fieldOptions.getRequired();
            if (type.equals("text")) {
                viewLabel.setVisibility(VISIBLE);
                // A required field gets a trailing marker, e.g. label "Phone" becomes hint "Phone
                // *".
                txtLbValue.setHint(fieldOptions.getLabels() + (isRequired ? " *" : ""));
            } else {

                viewDropDown.setVisibility(VISIBLE);
                txtDropDown.setHint(fieldOptions.getLabels()+(isRequired ? " *" : ""));
                //set list data
                if (fieldOptions.getValues() != null) {
                    // Clearing first stops options from being duplicated when setData runs again.
                    dropDownOptions.clear();
                    for (ObjectModel model : fieldOptions.getValues()) {
                        // Copies each option's text into its name, which changes the caller's
                        // model objects.
                        model.setName(model.getText());
                        dropDownOptions.add(model);
                    }

                    // The click handler is attached only when values exist, so a dropdown with no
                    // values does nothing when tapped.
                    txtDropDown.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtDropDown, dropDownOptions);
                        }
                    });
                }
            }
        }
    }

    public ExtraObj2ToJson getValue() {
        if (type.equals("text")) {
            // isEmpty is true for null or zero length, so input made only of spaces still counts
            // as a value.
            if (!TextUtils.isEmpty(txtLbValue.getText()))
                return new ExtraObj2ToJson(fieldId, txtLbValue.getText().toString());
            else
                return null;
        } else {
            return selectedValue;
        }
    }


    public void setError(boolean isError) {
        if (type.equals("text")) {
            // A single space puts the layout into its error style with a blank message; null
            // clears it.
            if(isError)
                inputLayoutLbValue.setError(" ");
            else
                inputLayoutLbValue.setError(null);

        } else {
            if(isError)
                inputLayoutDropDown.setError(" ");
            else
                inputLayoutDropDown.setError(null);

        }
    }

    void openOptionDialog(View v, List<ObjectModel> options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // simple_list_item_1 shows each option's toString() as its row.
        builder.setAdapter(new ArrayAdapter<ObjectModel>(context, android.R.layout.simple_list_item_1, options),
                (di, i) -> {

                    String id = options.get(i).getId();
                    String name = options.get(i).getText();

                    ((TextInputEditText) v).setText(name);
                    // The result keeps the option's id, while the field shows its text.
                    selectedValue = new ExtraObj2ToJson(fieldId, id);

                });
        builder.show();
    }
}
