// Stand-in for the mods site, which can't be reached here: a WordPress-style posts API on
// 127.0.0.1. GET <any path>/posts?include=...&per_page=... answers the posts of posts.json beside
// this file whose ids are in include, in that order, at most per_page; other paths serve files/.
package site

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray

object ModsSite {
    private val folder = File("stubs/site")
    val paths = mutableListOf<String>()

    val address: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val address = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(paths) { paths += path }
            val body = if (path.endsWith("/posts")) {
                val query = exchange.requestURI.rawQuery.split("&").associate {
                    it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
                }
                val posts = JSONArray(File(folder, "posts.json").readText().replace("SITE", address))
                val byId = (0 until posts.length()).map { posts.getJSONObject(it) }.associateBy { it.getInt("id") }
                // Both include and per_page are required here, unlike the WordPress posts
                // endpoint, where both are optional; WordPress also keeps include's order only
                // when orderby=include is sent.
                val ids = query.getValue("include").split(",").map { it.trim().toInt() }
                JSONArray(ids.mapNotNull { byId[it] }.take(query.getValue("per_page").toInt())).toString().toByteArray()
            } else {
                File(folder, "files/" + path.substringAfterLast("/")).takeIf { it.isFile }?.readBytes()
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        address
    }
}
