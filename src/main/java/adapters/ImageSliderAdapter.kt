/*
 * Feeds image pages to a slider: each page is a centre-cropped ImageView whose bitmap comes from
 * one Volley request, all sent through a single queue shared by every adapter instance.
 */
package adapters

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.Volley
import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * Slider pages for a mod's images, each loaded from its URL with Volley.
 */
class ImageSliderAdapter(private val urls: List<String>) : SliderViewAdapter<ImageSliderAdapter.ImageHolder>() {

    companion object {
        private var queue: RequestQueue? = null
    }

    class ImageHolder(val image: ImageView) : SliderViewAdapter.ViewHolder(image)

    override fun getCount() = urls.size

    override fun onCreateViewHolder(parent: ViewGroup) =
        ImageHolder(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })

    override fun onBindViewHolder(viewHolder: ImageHolder, position: Int) {
        // Created on the first bind from the application context, so the queue kept in the
        // companion holds no activity.
        val queue = queue ?: Volley.newRequestQueue(viewHolder.image.context.applicationContext).also { Companion.queue = it }
        // A max width and height of 0 ask Volley for the full-size bitmap; with no error listener,
        // a failed load leaves the page blank.
        queue.add(ImageRequest(urls[position], { viewHolder.image.setImageBitmap(it) }, 0, 0,
            ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null))
    }
}
