/*
 * Runs the second registration step. The server sends a form description, the screen builds entry
 * views from it, and submit sends the filled entries back. Once the form arrives, onCreate stores
 * it and adds one education entry, one other-education entry and one work entry; the add buttons
 * add more, and the removeNew functions take entries away. Each section's views are kept both in a
 * list, which submit walks, and in an on-screen container, and every add or remove changes both.
 * submit runs each entry through entry, marks what is missing, and posts the body only when
 * nothing is missing.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.AddEducationView
import com.zalnevik.gradsgate.library.libs.AddOtherEducationView
import com.zalnevik.gradsgate.library.libs.AddWorksView
import com.zalnevik.gradsgate.library.libs.ExtraFieldsLayout
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Response

class Step2RegistrationActivity : AppCompatActivity() {

    private var sessionManager: SessionManager? = null
    /**
     * Null until the form request succeeds; until then the add buttons do nothing.
     */
    private var form: Step2Response? = null
    /**
     * Entry views in the order they were added, which is also their order in the body.
     */
    private val eduViews = ArrayList<AddEducationView>()
    private val otherEduViews = ArrayList<AddOtherEducationView>()
    private val workViews = ArrayList<AddWorksView>()

    // One form field: its name in the server's form, its views and the value sent for it.
    private class Field(val name: String, val layout: TextInputLayout, val text: TextInputEditText, val value: String = "" + text.text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step2_registration)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.step2_title)

        sessionManager = SessionManager(this)
        findViewById<Button>(R.id.addEdu).setOnClickListener { addEdu(false) }
        findViewById<Button>(R.id.addOtherEdu).setOnClickListener { addOtherEdu(false) }
        findViewById<Button>(R.id.addWork).setOnClickListener { addWork(false) }
        findViewById<Button>(R.id.submit).setOnClickListener { submit() }

        NetworkController.getInstance().step2FormRequest(sessionManager?.userToken, { data, e ->
            try {
                findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
                if (e == null) {
                    form = data
                    // true marks the first entry of each section, the one added without pressing a
                    // button.
                    addEdu(true)
                    addOtherEdu(true)
                    addWork(true)
                    findViewById<View>(R.id.formView).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.errorView).visibility = View.VISIBLE
                }
            } catch (ex: Exception) {
                // An exception while updating the views is printed instead of escaping the
                // callback.
                ex.printStackTrace()
            }
        })
    }

    private fun addEdu(isFirstOne: Boolean) {
        val data = form?.education ?: return
        val view = AddEducationView(this)
        view.setData(isFirstOne, data)
        eduViews.add(view)
        findViewById<LinearLayout>(R.id.eduContainer).addView(view)
    }

    private fun addOtherEdu(isFirstOne: Boolean) {
        val data = form?.other_education ?: return
        val view = AddOtherEducationView(this)
        view.setData(isFirstOne, data)
        otherEduViews.add(view)
        findViewById<LinearLayout>(R.id.otherEduContainer).addView(view)
    }

    private fun addWork(isFirstOne: Boolean) {
        val data = form?.work_experience ?: return
        val view = AddWorksView(this)
        view.setData(isFirstOne, data)
        workViews.add(view)
        findViewById<LinearLayout>(R.id.workContainer).addView(view)
    }

    /**
     * Undoes addEdu for one view; removing it from eduViews keeps submit from sending it.
     */
    fun removeNewEdu(view: AddEducationView) {
        eduViews.remove(view)
        findViewById<LinearLayout>(R.id.eduContainer).removeView(view)
    }

    fun removeNewOtherEdu(view: AddOtherEducationView) {
        otherEduViews.remove(view)
        findViewById<LinearLayout>(R.id.otherEduContainer).removeView(view)
    }

    fun removeNewWork(view: AddWorksView) {
        workViews.remove(view)
        findViewById<LinearLayout>(R.id.workContainer).removeView(view)
    }

    private fun submit() {
        val body = JsonObject()
        // Stays true only if every entry of every section is complete.
        var complete = true
        // Every entry is checked even after one fails, so all missing fields are marked in one
        // pass; null entries are left out of the array.
        fun section(key: String, entries: List<JsonObject?>) {
            val array = JsonArray()
            entries.forEach { if (it == null) complete = false else array.add(it) }
            body.add(key, array)
        }
        // The keys are the field names used in the server's form; a field given a fourth argument
        // sends that value instead of the typed text.
        section("education", eduViews.map {
            entry(it.data.values, listOf(
                    Field("ed_i", it.inputLayoutUniversityName, it.txtUniversityName),
                    Field("ed_d", it.inputLayoutDegreeLevel, it.txtDegreeLevel, it.selected_degree),
                    Field("ed_c", it.inputLayoutFaculty, it.txtFaculty, it.selected_faculty),
                    Field("ed_m", it.inputLayoutMajor, it.txtMajor, it.selected_major),
                    Field("ed_l", it.inputLayoutCountry, it.txtCountry, it.selected_country),
                    Field("edu_start_date", it.inputLayoutStartDate, it.txtStartDate),
                    Field("edu_end_date", it.inputLayoutEndDate, it.txtEndDate)),
                    it.currentlySwitch, it.addExtraFieldViews)
        })
        // Other education has no currently switch, so null is passed and no currently key is sent.
        section("other_education", otherEduViews.map {
            entry(it.data.values, listOf(
                    Field("other_institution", it.inputLayoutInstitutionLevel, it.txtInstitutionLevel),
                    Field("other_degree", it.inputLayoutDegreeLevel, it.txtDegreeLevel),
                    Field("other_major", it.inputLayoutMajor, it.txtMajor),
                    Field("other_location", it.inputLayoutCountry, it.txtCountry),
                    Field("other_start_date", it.inputLayoutStartDate, it.txtStartDate),
                    Field("other_end_date", it.inputLayoutEndDate, it.txtEndDate)),
                    null, it.addExtraFieldViews)
        })
        section("work_experience", workViews.map {
            entry(it.data.values, listOf(
                    Field("ex_t", it.inputLayoutJobTitle, it.txtJobTitle),
                    Field("ex_c", it.inputLayoutCompanyName, it.txtCompanyName),
                    Field("ex_industry", it.inputLayoutIndustry, it.txtIndustry, it.selected_industry),
                    Field("ex_l", it.inputLayoutCountry, it.txtCountry, it.selected_country),
                    Field("exp_start_date", it.inputLayoutStartDate, it.txtStartDate),
                    Field("exp_end_date", it.inputLayoutEndDate, it.txtEndDate)),
                    it.currentlySwitch, it.addExtraFieldViews)
        })
        // Nothing is sent while a required field is empty; the marked fields show what is missing.
        if (!complete) return

        findViewById<ProgressBar>(R.id.loadingView).visibility = View.VISIBLE
        // The body has the shape
        // {"education":[...],"other_education":[...],"work_experience":[...]}, with one object per
        // entry view in each array, and an array may be empty.
        NetworkController.getInstance().step2Submit(body, sessionManager?.userToken, { reply, e ->
            try {
                findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
                // On success the dialog shows the server's reply text unchanged; on failure it
                // shows a fixed message.
                AlertDialog.Builder(this)
                        .setMessage(if (e == null) reply else getString(R.string.step2_error))
                        .setPositiveButton(getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }
                        .show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })
    }

    // Marks the entry's empty required fields that the user can see and returns the values of the
    // fields the form has, or null when one of them is missing.
    private fun entry(values: List<Step2Model>?, fields: List<Field>, currently: Switch?, extras: List<ExtraFieldsLayout>): JsonObject? {
        val entry = JsonObject()
        var complete = true
        for (field in fields) {
            // A field the form does not list is neither checked nor sent, so the form decides
            // which keys an entry has.
            val model = values?.find { it.name == field.name } ?: continue
            // isShown is false when the field or any of its parents is hidden, so a hidden
            // required field never counts as missing.
            val empty = model.required && field.layout.isShown && field.text.text.isNullOrEmpty()
            // A single space puts the layout into its error state without a message, and null
            // clears a mark left by an earlier submit.
            field.layout.error = if (empty) " " else null
            if (empty) complete = false
            // field.value was read when the Field was built. Values are added even to an
            // incomplete entry, but that whole entry is dropped when null is returned.
            entry.addProperty(field.name, field.value)
        }
        // Sent as a JSON boolean, and only while the switch is visible; a null switch sends
        // nothing.
        if (currently?.visibility == View.VISIBLE) entry.addProperty("currently", currently.isChecked)
        val extraValues = JsonArray()
        for (extra in extras) {
            val empty = extra.isRequired && extra.value == null
            extra.setError(empty)
            if (empty) complete = false
            // Gson turns each non-null value into a JSON element; null values are not added.
            extra.value?.let { extraValues.add(Gson().toJsonTree(it)) }
        }
        // extra_fields is always present, as an empty array when there are no values.
        entry.add("extra_fields", extraValues)
        // For example, a required university name left empty in a visible field is marked, null is
        // returned here, and submit stops before any request is made.
        return if (complete) entry else null
    }
}
