// Stand-in for the image slider library (com.smarteist.autoimageslider), which no registry here
// serves: shows its adapter's pages one at a time and cycles them; animations are not drawn.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType

class SliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adapter: SliderViewAdapter<*>? = null
    private var page = 0

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter = adapter
        showPage()
    }

    /**
     * Ignores the animation in this stub, as setIndicatorAnimation below does; the library
     * animates page changes and its indicator.
     */
    fun setSliderTransformAnimation(animation: SliderAnimations) {}

    fun setIndicatorAnimation(animation: IndicatorAnimationType) {}

    fun startAutoCycle() {
        postDelayed({
            page++
            showPage()
            startAutoCycle()
        }, 4000)
    }

    private fun showPage() {
        val adapter = adapter ?: return
        removeAllViews()
        addView(adapter.createPage(this, page % adapter.getCount()))
    }
}

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    abstract fun getCount(): Int
    abstract fun onCreateViewHolder(parent: ViewGroup): VH
    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    internal fun createPage(parent: ViewGroup, position: Int): View =
        onCreateViewHolder(parent).also { onBindViewHolder(it, position) }.itemView

    open class ViewHolder(val itemView: View)
}

enum class SliderAnimations { CUBEINROTATIONTRANSFORMATION }
