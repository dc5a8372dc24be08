package com.zalnevik.gradsgate.library.libs

import android.graphics.Rect
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.TransformationMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

/**
 * Makes the web links in a TextView's text clickable. The links are added to the view's own
 * (spannable) text, where LinkMovementMethod looks for them on a tap.
 */
class LinkTransformationMethod : TransformationMethod {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
        if (view !is TextView || source == null) return source
        if (source is Spannable) {
            Linkify.addLinks(source, Linkify.WEB_URLS)
            return source
        }
        // Setting the movement method sets the text again as a Spannable, which comes back here.
        view.movementMethod = LinkMovementMethod.getInstance()
        return view.text
    }

    override fun onFocusChanged(
        view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?
    ) {
    }
}
