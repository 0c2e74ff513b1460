/*
 * Shows one mod's title, image slider and HTML description from SessionState, and runs its
 * download and a stepped progress sequence. The install button's label decides the action: Install
 * starts the timed install steps, Launch opens the downloaded file, and any other label opens the
 * files dialog. A loadingTag value in the back stack's saved state handle starts a PRDownloader
 * download of SessionState.selectedFile. When it completes, the unpacking steps run and relabel
 * the button Install. Every step coroutine is a child of the fragment's Job, so onDestroy stops
 * the chains by cancelling it.
 */
package app.daltaria.cheediship.screens.details

import adapters.ImageSliderAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import common.ProgressConfig
import databinding.FragmentDetailsBinding
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.addons.guns.R
import session.SessionState

class DetailsFragment : Fragment() {

    /**
     * Parent Job of every progress coroutine started here; cancelling it in onDestroy stops any
     * step chain still waiting.
     */
    private val scope = Job()
    /**
     * Assigned in onCreateView; the step classes and showButtons read it, so nothing may use it
     * before the view exists.
     */
    lateinit var binding: FragmentDetailsBinding

    /** The file that the last download wrote, handed to the game by Launch. */
    private var downloadedFile: File? = null

    private fun onInstallClicked() {
        // The visible label is the only state: the step classes switch it between Install and
        // Launch.
        when (binding.buttonModDetailsInstall.text.toString()) {
            getString(R.string.install) -> {
                showProgress()
                setProgress(0)
                startInstallingProcess()
            }
            getString(R.string.launch) -> {
                // downloadedFile is assigned only in onLoadingChanged. The authority must match a
                // provider declared as the package name plus ".fileprovider".
                val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", downloadedFile!!)
                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.no_app, Toast.LENGTH_LONG).show()
                }
            }
            else -> findNavController().navigate(R.id.action_detailsFragment_to_filesDialog)
        }
    }

    /**
     * Runs on every loadingTag emission; as with any LiveData, this includes a value already
     * stored when observation begins.
     */
    private fun onLoadingChanged() {
        val file = SessionState.selectedFile!!
        // On Android R and later this also empties the appLoadings folder, so earlier downloads
        // are removed first.
        val path = getDownloadPath()
        downloadedFile = File(path, file.name)
        showProgress()
        setProgress(0)
        SessionState.isActive = true
        SessionState.downloadId = PRDownloader.download(file.url, path, file.name).build()
            .setOnProgressListener { setProgress((it.currentBytes * 100 / it.totalBytes).toInt()) }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    setProgress(0)
                    startUnpackingProcess()
                }

                override fun onError(error: Error) {
                    // On failure, the button returns with its label unchanged, so the user can try
                    // again.
                    showButtons(this@DetailsFragment)
                    Toast.makeText(requireContext(), R.string.download_failed, Toast.LENGTH_LONG).show()
                }
            })
    }

    fun showProgress() {
        // INVISIBLE rather than GONE keeps the button's layout space while the bar shows.
        binding.buttonModDetailsInstall.visibility = View.INVISIBLE
        binding.progressBarDetails.visibility = View.VISIBLE
        binding.textViewStatus.visibility = View.VISIBLE
    }

    fun setProgress(progress: Int) {
        binding.progressBarDetails.progress = progress
        binding.textViewStatus.text = "${progress}%"
    }

    companion object {

        /**
         * In the companion so the step classes can restore the button for any fragment they hold.
         */
        fun showButtons(fragment: DetailsFragment) {
            fragment.binding.buttonModDetailsInstall.visibility = View.VISIBLE
            fragment.binding.progressBarDetails.visibility = View.INVISIBLE
            fragment.binding.textViewStatus.visibility = View.INVISIBLE
        }
    }

    /**
     * Schedules one unpacking step. Duration and step count are drawn again on every call, so each
     * step can differ. Example: total 3000 ms and step 10 give a 300 ms delay and a 10-point step
     * on a bar with max 100.
     */
    fun startUnpackingProcess() {
        val total = ProgressConfig.durationRange.random()
        val step = ProgressConfig.stepsRange.random()
        val bar = binding.progressBarDetails
        val delayAmount = total / step.toLong()
        // Integer division: with max 100 and 7 steps the step is 14, and ProgressBar clamps the
        // eighth step's 112 to 100, so the chain still ends.
        val progressStep = bar.max / step
        // IO only covers the delay; the loop switches to Main before touching views.
        CoroutineScope(Dispatchers.Main + scope).launch(Dispatchers.IO) {
            UnpackingLoop(delayAmount, this@DetailsFragment, bar, progressStep).run()
        }
    }

    /**
     * Same scheduling as startUnpackingProcess, but the chain ends with the button labelled
     * Launch.
     */
    fun startInstallingProcess() {
        val total = ProgressConfig.durationRange.random()
        val step = ProgressConfig.stepsRange.random()
        val bar = binding.progressBarDetails
        val delayAmount = total / step.toLong()
        val progressStep = bar.max / step
        CoroutineScope(Dispatchers.Main + scope).launch(Dispatchers.IO) {
            InstallingLoop(delayAmount, this@DetailsFragment, bar, progressStep).run()
        }
    }

    /**
     * On R and later this returns public Downloads/appLoadings, recreated empty on each call. On
     * older versions it returns the app-specific external Downloads directory.
     */
    private fun getDownloadPath(): String {
        var downloadPath =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).path
            else requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val modDirectory = File(downloadPath, "appLoadings")
            if (modDirectory.exists()) {
                modDirectory.deleteRecursively()
                modDirectory.mkdir()
            } else {
                modDirectory.mkdir()
            }
            // A .nomedia file keeps the media scanner from indexing the downloaded files.
            val nomediaFile = File(modDirectory, ".nomedia")
            nomediaFile.createNewFile()
            downloadPath = modDirectory.path
        }
        return downloadPath
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_details, container, false)
        val binding = FragmentDetailsBinding.bind(view)
        this.binding = binding
        return view
    }

    override fun onDestroy() {
        // Stops any running download and clears the session's download flags before the parent Job
        // is cancelled.
        PRDownloader.cancelAll()
        SessionState.isActive = false
        SessionState.downloadId = null
        scope.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Gathers every src attribute value in the description. The LinkedHashSet drops duplicate
        // URLs and keeps first-seen order.
        val imageList: ArrayList<String> = arrayListOf()
        val regexPattern =
            Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]") // src="..." or src='...'
        val imgsUrls = LinkedHashSet<String>()
        val mat: Matcher = regexPattern.matcher(SessionState.mod!!.description)
        while (mat.find()) {
            imgsUrls.add(mat.group(1))
        }
        imageList.addAll(imgsUrls)
        if (imageList.isNotEmpty()) {
            binding.imageSlider.setSliderAdapter(ImageSliderAdapter(imageList))
            binding.imageSlider.setSliderTransformAnimation(SliderAnimations.CUBEINROTATIONTRANSFORMATION)
            binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
            binding.imageSlider.startAutoCycle()
        } else {
            // not photos
            binding.cardViewSliderHolder.visibility = View.GONE
        }

        binding.imageViewBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // Observing with viewLifecycleOwner stops the callbacks when the view is destroyed.
        NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle?.getLiveData<Any?>(
            "loadingTag",
        )?.observe(viewLifecycleOwner) { _ ->
            onLoadingChanged()
        }

        binding.textViewModDetailsTitle.text = SessionState.mod!!.title

        binding.textViewDescription.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Removes img tags, since their images already appear in the slider, before the HTML
            // is rendered.
            val re = Pattern.compile("<img(.+?)src=\"(.+?)\"(.*?)(onload=\"(.+?)\")?([^\"]*?)>")
            val matcher = re.matcher(
                SessionState.mod!!.description
            )
            var changedText: String = SessionState.mod!!.description
            while (matcher.find()) {
                changedText = matcher.replaceAll("")
            }
            // Compact mode is used on N and later; older versions use the legacy single-argument
            // call.
            Html.fromHtml(changedText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            val re = Pattern.compile("<img(.+?)src=\"(.+?)\"(.*?)(onload=\"(.+?)\")?([^\"]*?)>")
            val matcher = re.matcher(
                SessionState.mod!!.description
            )
            var changedText: String = SessionState.mod!!.description
            while (matcher.find()) {
                changedText = matcher.replaceAll("")
            }
            Html.fromHtml(changedText)
        }

        binding.buttonModDetailsInstall.setOnClickListener {
            onInstallClicked()
        }

        // A mod with no download URL shows no install button at all.
        if (SessionState.mod!!.downloadUrl.isEmpty()) {
            binding.buttonModDetailsInstall.visibility = View.INVISIBLE
        }
    }
}
