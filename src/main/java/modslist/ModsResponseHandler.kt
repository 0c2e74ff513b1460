/*
 * Turns the posts array into Mod objects stored in SessionState.mods, keeping the response's
 * order, then updates the library; on a request error it only restores the screen and toasts,
 * leaving the stored list unchanged.
 */
package modslist

import android.widget.Toast
import app.daltaria.cheediship.screens.library.LibraryFragment
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import ru.addons.guns.R
import session.Mod
import session.ModFile
import session.SessionState

/**
 * Answers the posts request: 0 as its response listener, 1 as its error listener.
 */
class ModsResponseHandler(private val fragment: LibraryFragment, role: Int) :
    Response.Listener<JSONArray>, Response.ErrorListener {

    override fun onResponse(response: JSONArray) {
        SessionState.mods = (0 until response.length()).map { index ->
            val post = response.getJSONObject(index)
            val files = post.optJSONArray("files") ?: JSONArray()
            // title and content are required and getJSONObject throws JSONException without them,
            // while a missing download_url becomes an empty string and a missing files array means
            // no files.
            Mod(
                post.getJSONObject("title").getString("rendered"),
                post.getJSONObject("content").getString("rendered"),
                post.optString("download_url"),
                (0 until files.length()).map {
                    val file = files.getJSONObject(it)
                    ModFile(file.getInt("id"), file.getString("name"), file.getString("url"))
                }
            )
        }
        // Filled first; the stored list also lets the library show the mods again later without a
        // new request.
        fragment.showModList()
        fragment.showContent()
    }

    override fun onErrorResponse(error: VolleyError) {
        fragment.showContent()
        Toast.makeText(fragment.binding.root.context, R.string.load_failed, Toast.LENGTH_LONG).show()
    }
}
