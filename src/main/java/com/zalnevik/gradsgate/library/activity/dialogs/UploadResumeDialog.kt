/*
 * Shows a dialog that lets the user pick a PDF through the system chooser, reads it into memory
 * and uploads it through NetworkController. Then it reports success or failure to a delegate.
 * onViewCreated sets the labels and the click actions from url and isFromJob. Either button can
 * start btnChoosePDFAction. Its result returns in onActivityResult, which calls readPdfBytes and
 * then the upload. The upload callback stores the resume flag, notifies the delegate and closes
 * the dialog. onDestroy drops the delegate.
 */
package com.zalnevik.gradsgate.library.activity.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * An empty url selects the upload labels, and the second button then opens the chooser. Any other
 * value selects the update and view labels. The url text itself is never opened.
 */
class UploadResumeDialog
    (
    
    private var uploadResumeDialogDelegate: UploadResumeDialogDelegate?,
    
    private val isFromJob: Boolean=false,
    private val url: String=""
) : DialogFragment() {
    companion object {
        val TAG = "UploadResumeDialog"
    }

    // Stays null until onViewCreated creates it, so every use goes through a safe call.
    private var sessionManager : SessionManager? = null
    // onActivityResult matches this code to recognise the chooser's answer.
    private val PICK_PDF_CODE = 111

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_upload_resume_dailog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity)
        isCancelable = true
        if (isFromJob)
            view.findViewById<TextView>(R.id.txtUpload).visibility=View.VISIBLE
        else
            view.findViewById<TextView>(R.id.txtUpload).visibility= View.INVISIBLE
         // Only the emptiness of url is checked here.
         if (url.isEmpty()){
             view.findViewById<AppCompatButton>(R.id.btnUploadPdf).text=getString(R.string.upload_pdf)
            view.findViewById<Button>(R.id.btnMyResume).text=getString(R.string.Upload_Resume)
        } else {
             view.findViewById<AppCompatButton>(R.id.btnUploadPdf).text=getString(R.string.update_pdf)
             view.findViewById<Button>(R.id.btnMyResume).text=getString(R.string.View_Resume)
        }

        // Built from the stored token. With no token, the path ends in an empty segment, for
        // example BASE_URL + "view-resume/".
        val viewResume=
            "${NetworkController.BASE_URL}view-resume/${sessionManager?.userToken?:""}"
        view.findViewById<Button>(R.id.btnMyResume).setOnClickListener {
            if (url.isEmpty()) {
                btnChoosePDFAction()
            }
            else{
               startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(viewResume)))
            }
        }

        view.findViewById<AppCompatButton>(R.id.btnUploadPdf).setOnClickListener {
            btnChoosePDFAction()
        }

    }

    private fun btnChoosePDFAction() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(intent, "Select PDF"),
            PICK_PDF_CODE
        )
    }

    //handling the PDF chooser activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a missing content Uri does nothing.
        if (requestCode == PICK_PDF_CODE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val filePath = data.data
            // The file is read fully before the progress bar appears, so a large file delays the
            // UI update.
            val pdfBytes = readPdfBytes(filePath!!)
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            // Disabling the upload button keeps a second pick from starting while this upload
            // runs.
            view?.findViewById<AppCompatButton>(R.id.btnUploadPdf)?.isEnabled = false
            view?.findViewById<AppCompatButton>(R.id.btnUploadPdf)?.isClickable = false

            NetworkController.getInstance().updateResumePDF(pdfBytes, sessionManager?.userToken,
                { throwable ->
                    if (throwable == null) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        // The "done" flag is saved only on success. On failure the dialog still
                        // closes, but the flag is left alone.
                        sessionManager?.resume = "done"
                        uploadResumeDialogDelegate?.done(true)
                        dismiss()
                    } else {
                        uploadResumeDialogDelegate?.done(false)
                        dismiss()
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the delegate is cleared, an upload callback that arrives after destruction skips
        // the done call.
        uploadResumeDialogDelegate = null
    }

    // Copies the content stream into memory in 1024-byte chunks. A 2500-byte file takes reads of
    // 1024, 1024 and 452 bytes before read returns -1. An IOException stops the copy, and whatever
    // was read so far is returned, which may be empty.
    fun readPdfBytes(filepath: Uri): ByteArray {
        var inputStream: InputStream? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {inputStream = requireContext().contentResolver.openInputStream(filepath)
            val buffer = ByteArray(1024)

            var len = 0
            // also stores the count in len before it is compared with -1.
            while (inputStream!!.read(buffer).also({ len = it }) != -1) {
                byteArrayOutputStream.write(buffer, 0, len)
            }
        } catch (e: IOException) {
                   e.printStackTrace();
        }
            finally {
            try { inputStream?.close()
                } catch (e: IOException) { e.printStackTrace()
                }
            }
        return byteArrayOutputStream.toByteArray()

    }

    interface UploadResumeDialogDelegate {
        fun done(success: Boolean)
    }
}
