// Stand-in for PRDownloader (com.downloader), which no registry here serves: downloads a URL into a
// file over HttpURLConnection on a background thread and reports on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

object PRDownloader {
    internal val running = CopyOnWriteArrayList<DownloadRequest>()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))

    fun cancelAll() {
        running.forEach { it.cancelled = true }
        running.clear()
    }
}

class Progress(val currentBytes: Long, val totalBytes: Long)

/**
 * Carries no details in this stub, unlike the library's Error, which tells server errors from
 * connection errors.
 */
class Error

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

class DownloadRequest(private val url: String, private val file: File) {
    @Volatile internal var cancelled = false
    private var progressListener: OnProgressListener? = null
    private val main = Handler(Looper.getMainLooper())

    fun build() = this

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        PRDownloader.running += this
        thread {
            try {
                val connection = URL(url).openConnection()
                val total = connection.contentLengthLong
                var done = 0L
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var count = input.read(buffer)
                        while (count >= 0 && !cancelled) {
                            output.write(buffer, 0, count)
                            done += count
                            val progress = Progress(done, total)
                            post { progressListener?.onProgress(progress) }
                            count = input.read(buffer)
                        }
                    }
                }
                post { listener.onDownloadComplete() }
            } catch (e: IOException) {
                post { listener.onError(Error()) }
            }
            PRDownloader.running -= this
        }
        return hashCode()
    }

    private fun post(action: () -> Unit) {
        main.post { if (!cancelled) action() }
    }
}
