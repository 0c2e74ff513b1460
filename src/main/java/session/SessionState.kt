/*
 * Process-wide state kept only in memory, so it starts over with the process; Mod and ModFile
 * below are plain holders for a post and its files.
 */
package session

/**
 * State shared by the screens for as long as the app runs.
 */
object SessionState {
    var mods: List<Mod> = emptyList()
    var mod: Mod? = null
    var selectedFile: ModFile? = null
    var hasSelection = false
    var isActive = false
    var downloadId: Int? = null
}

class Mod(val title: String, val description: String, val downloadUrl: String, val files: List<ModFile>)

class ModFile(val id: Int, val name: String, val url: String)
