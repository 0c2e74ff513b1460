/*
 * Shows the list of mods, fetching it over the network on the first visit and reusing
 * SessionState.mods after that. onCreateView inflates fragment_library and builds the
 * ScreenBinding. onViewCreated then hooks up back handling and either sends one JSON array
 * request, whose reply and error go to two ModsResponseHandler instances, or fills the list at
 * once. showModList and showContent swap the progress bar for a list. Tapping a mod in that list
 * stores it in SessionState.mod and navigates to the details screen.
 */
package app.daltaria.cheediship.screens.library

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bindings.ScreenBinding
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonArrayRequest
import java.io.File
import java.net.URL
import modslist.BackPressHandler
import modslist.LibraryAdapter
import modslist.ModClickListener
import modslist.ModsResponseHandler
import ru.addons.guns.R
import session.SessionState

class LibraryFragment : Fragment() {

    companion object {
        const val initialIndex = 0
    }

    /**
     * This is set in onCreateView and read in onViewCreated, showContent and showModList. Calling
     * those two methods before the view exists throws.
     */
    lateinit var binding: ScreenBinding

    /**
     * Each lookup throws a NullPointerException naming the missing ID when the layout lacks that
     * view. The root view must be a ConstraintLayout for the cast to succeed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_library, container, false)

        val control = view.findViewById<ProgressBar>(R.id.progressBarLibrary)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progressBarLibrary))
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewLibrary)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerViewLibrary))
        val title = view.findViewById<TextView>(R.id.textViewMods)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textViewMods))

        binding = ScreenBinding(view as ConstraintLayout, control, list, title)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and a recreated view does not add a second one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressHandler(this))

        (binding.list as RecyclerView).layoutManager = LinearLayoutManager(requireContext())

        // Once SessionState.mods holds entries, the fragment reuses them and sends no request.
        if (SessionState.mods.isEmpty()) {
            val urlIds = requireContext().resources.getString(R.string.mode_ids)

            // The system Resources give the device locale rather than any app-level override. API
            // 24 and later take the first entry of the locale list.
            val configuration = Resources.getSystem().configuration
            val locale = if (Build.VERSION.SDK_INT >= 24) configuration.locales[0] else configuration.locale

            // The base is chosen by whether the language code is ru, and substring(7) drops the
            // first seven characters of the decoded text. With mode_ids set to 12,34, the tail
            // reads posts?include=12,34&per_page=100&orderby=include, and per_page=100 asks for up
            // to 100 entries.
            val url = StringBuilder()
                .append(
                    if (locale.language == "ru") {
                        String(Base64.decode("b2JsaXZpYWh0dHBzOi8vbHVja3ltb2RzLnJ1L3J1L3dwLWpzb24vd3AvdjIv", Base64.URL_SAFE), Charsets.UTF_8).substring(7)
                    } else {
                        String(Base64.decode("b2JsaXZpYWh0dHBzOi8vbHVja3ltb2RzLnJ1L3dwLWpzb24vd3AvdjIv", Base64.URL_SAFE), Charsets.UTF_8).substring(7)
                    }
                )
                .append("posts?include=")
                .append(urlIds)
                .append("&per_page=100&orderby=include")
                .toString()

            // Method 0 is Volley's GET, and no request body is sent. The handler built with 0 is
            // the response listener, and the one built with 1 is the error listener.
            val request = JsonArrayRequest(
                0, url, null, ModsResponseHandler(this@LibraryFragment, 0),
                ModsResponseHandler(this@LibraryFragment, 1)
            )

            val context = requireContext()
            // The mods.site system property, when set, points the request at another scheme and
            // host with the same path.
            val network = BasicNetwork(HurlStack { address ->
                System.getProperty("mods.site")?.let { it + URL(address).file } ?: address
            })
            val cache = DiskBasedCache(File(context.applicationContext.cacheDir, "volley"))
            // A queue built by hand only dispatches after start(). It caches replies in the volley
            // folder under the app cache directory.
            val queue = RequestQueue(cache, network)

            // The queue's dispatcher threads end once the request is done.
            queue.addRequestEventListener { _, event ->
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop()
            }
            // Stop any running dispatchers, then start fresh ones
            // New dispatchers start only after the old ones are flagged and interrupted, so two
            // sets never run on the same queues.
            queue.start()
            // Enqueue the request on the cache or network queue
            queue.add(request)
        } else {
            // With mods already loaded, the adapter is set first, then the progress bar is hidden
            // and the list is shown.
            showModList()
            showContent()
        }
    }

    /**
     * INVISIBLE hides the progress bar but keeps its space in the layout.
     */
    fun showContent() {
        (binding.control as ProgressBar).visibility = View.INVISIBLE
        (binding.list as RecyclerView).visibility = View.VISIBLE
    }

    fun showModList() {
        val items = SessionState.mods

        val adapter = LibraryAdapter(items, object : ModClickListener {
            // pos indexes SessionState.mods, the same list given to the adapter.
            override fun onModClick(pos: Int) {
                // mod must be set before navigating. The files dialog reads it with !!.
                SessionState.mod = SessionState.mods[pos]

                findNavController().navigate(R.id.action_libraryFragment_to_detailsFragment)
            }
        })

        (binding.list as RecyclerView).adapter = adapter
    }
}
