// Stand-in for the Skeleton library (com.ethanhua.skeleton, not served by any registry): placeholder screens.
package com.ethanhua.skeleton

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows placeholder layouts by swapping a RecyclerView's adapter, or a view in its parent, until
 * hide restores the original.
 */
object Skeleton {
    @JvmStatic
    fun bind(recyclerView: RecyclerView) = RecyclerViewSkeletonScreen.Builder(recyclerView)

    @JvmStatic
    fun bind(view: View) = ViewSkeletonScreen.Builder(view)
}

/** Shows [count] rows of the placeholder layout in place of the real adapter. */
class RecyclerViewSkeletonScreen(
    private val recyclerView: RecyclerView,
    private val actual: RecyclerView.Adapter<*>?,
    @LayoutRes layout: Int,
    count: Int = 6
) {
    /**
     * Rows are plain inflated layouts with no shimmer animation, unlike the library, which
     * shimmers by default.
     */
    private val placeholder = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    fun show() {
        if (recyclerView.adapter !== placeholder) recyclerView.adapter = placeholder
    }

    fun hide() {
        if (recyclerView.adapter !== actual) recyclerView.adapter = actual
    }

    class Builder(private val recyclerView: RecyclerView) {
        private var adapter: RecyclerView.Adapter<*>? = null
        private var layout = 0
        fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }
        fun load(@LayoutRes layout: Int) = apply { this.layout = layout }
        fun show() = RecyclerViewSkeletonScreen(recyclerView, adapter, layout).also { it.show() }
    }
}

/** Puts the placeholder layout in the view's place in its parent, with the view's layout params. */
class ViewSkeletonScreen(private val view: View, @LayoutRes private val layout: Int) {
    private var placeholder: View? = null

    private fun swap(out: View?, into: View) {
        val parent = out?.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(out)
        parent.removeViewAt(index)
        parent.addView(into, index, view.layoutParams)
    }

    fun show() {
        val parent = view.parent as? ViewGroup ?: return
        val p = placeholder ?: LayoutInflater.from(view.context).inflate(layout, parent, false)
        placeholder = p
        swap(view, p)
    }

    fun hide() {
        placeholder?.let { swap(it, view) }
    }

    class Builder(private val view: View) {
        private var layout = 0
        fun load(@LayoutRes layout: Int) = apply { this.layout = layout }
        fun show() = ViewSkeletonScreen(view, layout).also { it.show() }
    }
}
