/*
 * Drives the second registration step against the form served by the stub server. One test checks
 * that submitting with required fields empty shows errors and sends nothing. It then fills the
 * fields through picker dialogs, the date picker and text input, and checks the JSON the server
 * stored. The other test checks how the degree choice drives the faculty and major lists. open
 * waits until the first education row, built from the server's form, is present.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.ServerTest
import com.zalnevik.gradsgate.library.libs.AddEducationView
import com.zalnevik.gradsgate.library.libs.AddWorksView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class Step2RegistrationTest : ServerTest() {

    private fun open(): Step2RegistrationActivity {
        val activity = Robolectric.buildActivity(Step2RegistrationActivity::class.java).setup().get()
        // One education row means the server's form has been applied to the screen.
        waitUntil { activity.findViewById<LinearLayout>(R.id.eduContainer).childCount == 1 }
        return activity
    }

    // Taps a picker field and returns the names its dialog lists; picks the named one if given.
    private fun options(field: View, pick: String? = null): List<String> {
        // The click opens an AlertDialog listing the choices; each name is its item's toString.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Dismissing leaves the field unchanged; otherwise the item at the name's index is clicked
        // as if tapped.
        if (pick == null) dialog.dismiss() else list.performItemClick(null, names.indexOf(pick), 0)
        // Runs the selection's main-thread work before the caller checks the field.
        idle()
        return names
    }

    @Test
    fun fillsTheServersFormAndSendsIt() {
        val activity = open()
        val edus = activity.findViewById<LinearLayout>(R.id.eduContainer)
        val edu = edus.getChildAt(0) as AddEducationView
        val work = activity.findViewById<LinearLayout>(R.id.workContainer).getChildAt(0) as AddWorksView
        // The first row is filled from the server's values, and its delete button is hidden.
        assertEquals("Northfield University", edu.findViewById<TextView>(R.id.lbUniversityName).text.toString())
        assertEquals(View.GONE, edu.findViewById<View>(R.id.deleteEdu).visibility)
        val other = activity.findViewById<LinearLayout>(R.id.otherEduContainer).getChildAt(0)
        // The other-education row shows its major field.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.viewMajor).visibility)

        // An added row starts empty with the required-marked hint, and deleting it brings the
        // count back to 1.
        activity.findViewById<Button>(R.id.addEdu).performClick()
        val second = edus.getChildAt(1) as AddEducationView
        assertEquals("University *", second.txtUniversityName.hint.toString())
        assertEquals("", second.txtUniversityName.text.toString())
        second.findViewById<Button>(R.id.deleteEdu).performClick()
        assertEquals(1, edus.childCount)

        // Submitting with degree level, the first extra field and job title empty sets an error on
        // each and stores nothing for user "1".
        activity.findViewById<Button>(R.id.submit).performClick()
        idle()
        assertNotNull(edu.inputLayoutDegreeLevel.error)
        assertNotNull(edu.addExtraFieldViews[0].inputLayoutLbValue.error)
        assertNotNull(work.inputLayoutJobTitle.error)
        assertFalse(server.data.getAsJsonObject("step2").has("1"))

        // Fills only the required fields: degree level, start date, the extra field, job title,
        // industry and the work dropdown.
        options(edu.txtDegreeLevel, "Master")
        edu.txtStartDate.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (2019, 8, 1) is 1 September 2019, sent as
        // "2019-09-01".
        picker.updateDate(2019, 8, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Marking the study as current hides the end date, so no end date has to be picked.
        edu.currentlySwitch.isChecked = true
        assertEquals(View.GONE, edu.findViewById<View>(R.id.viewEndDate).visibility)
        edu.addExtraFieldViews[0].txtLbValue.setText("S-1024")
        work.txtJobTitle.setText("Analyst")
        options(work.txtIndustry, "Energy")
        options(work.addExtraFieldViews[0].txtDropDown, "Part time")
        activity.findViewById<Button>(R.id.submit).performClick()

        // The server stores the submission under the session's user id "1".
        waitUntil { server.data.getAsJsonObject("step2").has("1") }
        val sent = server.data.getAsJsonObject("step2").getAsJsonObject("1")
        val sentEdu = sent.getAsJsonArray("education")[0].asJsonObject
        assertEquals("Northfield University", sentEdu["ed_i"].asString)
        // Pickers send the chosen option's id, not its name: Master goes out as "2", and so do
        // Energy and Part time.
        assertEquals("2", sentEdu["ed_d"].asString)
        assertEquals("2019-09-01", sentEdu["edu_start_date"].asString)
        assertEquals(true, sentEdu["currently"].asBoolean)
        // Extra fields go out as an array of id/value objects. The id comes from the form; the
        // value is the entered text or the chosen option's id.
        assertEquals("""[{"id":"31","value":"S-1024"}]""", sentEdu["extra_fields"].toString())
        val sentWork = sent.getAsJsonArray("work_experience")[0].asJsonObject
        assertEquals("Analyst", sentWork["ex_t"].asString)
        assertEquals("2", sentWork["ex_industry"].asString)
        assertEquals("""[{"id":"32","value":"2"}]""", sentWork["extra_fields"].toString())
        // The untouched other-education row is still sent.
        assertEquals(1, sent.getAsJsonArray("other_education").size())
        // The success text sits in a platform AlertDialog, not the AppCompat kind the pickers use,
        // so the cast is as? and is polled until the message matches.
        waitUntil {
            (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)
                    ?.findViewById<TextView>(android.R.id.message)?.text.toString() == "Your details were saved"
        }
    }

    @Test
    fun degreeOffersItsFacultiesAndMajorsAndFacultyNarrowsMajors() {
        val edu = open().findViewById<LinearLayout>(R.id.eduContainer).getChildAt(0) as AddEducationView
        // The faculty field stays hidden until a degree is chosen.
        assertEquals(View.GONE, edu.findViewById<View>(R.id.viewFaculty).visibility)

        options(edu.txtDegreeLevel, "Bachelor")
        assertEquals(View.VISIBLE, edu.findViewById<View>(R.id.viewFaculty).visibility)
        // With a degree chosen but no faculty, the majors of all that degree's faculties are
        // offered.
        assertEquals(listOf("Engineering", "Science"), options(edu.txtFaculty))
        assertEquals(listOf("Civil Engineering", "Software Engineering", "Physics"), options(edu.txtMajor))

        options(edu.txtFaculty, "Engineering")
        // Choosing a faculty narrows the majors to its own, and the picked major's id, 101, is
        // kept in selected_major.
        assertEquals(listOf("Civil Engineering", "Software Engineering"), options(edu.txtMajor, "Software Engineering"))
        assertEquals("101", edu.selected_major)

        // A new degree clears the faculty and major picked for the old one.
        options(edu.txtDegreeLevel, "Master")
        // Both the text and the stored ids are cleared, and the lists now follow Master's
        // faculties.
        assertEquals("", edu.txtFaculty.text.toString())
        assertEquals("", edu.txtMajor.text.toString())
        assertEquals("", edu.selected_faculty + edu.selected_major)
        assertEquals(listOf("Business School"), options(edu.txtFaculty))
        assertEquals(listOf("Business Administration"), options(edu.txtMajor))
    }
}
