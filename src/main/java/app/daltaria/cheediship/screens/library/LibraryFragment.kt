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
import modslist.BackPressHandler
import modslist.LibraryAdapter
import modslist.ModClickListener
import modslist.ModsResponseHandler
import n1.j_2
import n1.o_2
import o1.g_2
import o1.h_2
import o1.l_2
import ru.addons.guns.R
import session.SessionState

/**
 * Library screen. Mods are fetched once and kept in SessionState.mods, so returning here reuses
 * them without a new request.
 */
class LibraryFragment : Fragment() {

    companion object {
        const val initialIndex = 0
    }

    lateinit var binding: ScreenBinding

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

        // Tied to viewLifecycleOwner, so the back-press callback is removed when this view is
        // destroyed and is not added twice.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressHandler(this))

        (binding.list as RecyclerView).layoutManager = LinearLayoutManager(requireContext())

        // An empty list triggers a fetch, including after an earlier fetch that returned nothing.
        // Otherwise the stored list is shown at once.
        if (SessionState.mods.isEmpty()) {
            val urlIds = requireContext().resources.getString(R.string.mode_ids)

            val configuration = Resources.getSystem().configuration
            // The system configuration is read rather than the app's. configuration.locales exists
            // only from API 24; older versions fall back to the single locale field.
            val locale = if (Build.VERSION.SDK_INT >= 24) configuration.locales[0] else configuration.locale

            // The base address depends on whether the system language is "ru". In both cases
            // substring(7) drops the first seven characters of the decoded text.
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

            // The two ModsResponseHandler instances differ only in their second argument, 0 or 1.
            val request = h_2(
                0, url, null, ModsResponseHandler(this@LibraryFragment, 0),
                ModsResponseHandler(this@LibraryFragment, 1)
            )

            val context = requireContext()
            val network = o1.b_2(g_2())
            val cache = o1.d_2(l_2(context.applicationContext))
            val queue = o_2(cache, network)

            // Stop any running dispatchers, then start fresh ones
            queue.i?.let {
                it.e = true
                it.interrupt()
            }
            for (dispatcher in queue.h) {
                if (dispatcher != null) {
                    dispatcher.e = true
                    dispatcher.interrupt()
                }
            }
            // New dispatchers start only after the old ones are flagged and interrupted, so two
            // sets never run on the same queues.
            val cacheDispatcher = n1.d_2(queue.c, queue.d, queue.e, queue.g)
            queue.i = cacheDispatcher
            cacheDispatcher.start()
            for (idx in queue.h.indices) {
                val dispatcher = j_2(queue.d, queue.f, queue.e, queue.g)
                queue.h[idx] = dispatcher
                dispatcher.start()
            }

            // Enqueue the request on the cache or network queue
            request.h = queue
            synchronized(queue.b) {
                queue.b.add(request)
            }
            // The sequence number is assigned after the request joins queue.b, so every queued
            // request has one.
            request.g = queue.a.incrementAndGet()
            request.a("add-to-queue")
            queue.a(request, 0)
            if (!request.i) {
                queue.d.add(request)
            } else {
                queue.c.add(request)
            }
        } else {
            // The adapter is attached before the list is made visible, so it never appears empty.
            showModList()
            showContent()
        }
    }

    fun showContent() {
        (binding.control as ProgressBar).visibility = View.INVISIBLE
        (binding.list as RecyclerView).visibility = View.VISIBLE
    }

    fun showModList() {
        val items = SessionState.mods

        val adapter = LibraryAdapter(items, object : ModClickListener {
            override fun onModClick(pos: Int) {
                // currentMod must be set before navigating. The files dialog reads it with !!.
                SessionState.currentMod = SessionState.mods[pos]

                findNavController().navigate(R.id.action_libraryFragment_to_detailsFragment)
            }
        })

        (binding.list as RecyclerView).adapter = adapter
    }
}
