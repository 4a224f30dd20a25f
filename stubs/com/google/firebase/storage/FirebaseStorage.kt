// Stand-in for com.google.firebase.storage.FirebaseStorage that keeps files in a temp folder and serves them over HTTP from this process.
package com.google.firebase.storage

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.net.URLConnection
import java.net.URLEncoder
import java.nio.file.Files
import kotlin.concurrent.thread

class FirebaseStorage private constructor() {
    /** Where the files live, one per storage path: <java.io.tmpdir>/b2b-storage<random>/<path>. */
    internal val dir: File = Files.createTempDirectory("b2b-storage").toFile().also { d ->
        Runtime.getRuntime().addShutdownHook(Thread { d.deleteRecursively() })
    }
    private val server by lazy { FileServer(dir) }

    fun getReference(): StorageReference = StorageReference(this, "")

    fun getReference(path: String): StorageReference = StorageReference(this, clean(path))

    /** The reference behind a download URL made by this process. */
    fun getReferenceFromUrl(url: String): StorageReference {
        val u = URI(url)
        require(u.scheme == "http" && u.host == HOST && u.port == server.port) { "Not a download URL of this storage: $url" }
        return getReference(URLDecoder.decode(u.rawPath.removePrefix("/"), "UTF-8"))
    }

    internal fun fileOf(path: String) = File(dir, path)

    internal fun urlOf(path: String): String =
        "http://$HOST:${server.port}/" + URLEncoder.encode(path, "UTF-8").replace("+", "%20")

    private fun clean(path: String): String {
        val parts = path.split('/').filter { it.isNotEmpty() }
        require(parts.none { it == "." || it == ".." }) { "Invalid storage path: $path" }
        return parts.joinToString("/")
    }

    companion object {
        private const val HOST = "127.0.0.1"
        private val shared by lazy { FirebaseStorage() }

        /**
         * Gives one shared instance made on first call, with no FirebaseApp needed, unlike
         * Firebase, which throws when no default FirebaseApp is initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}

/** Answers GET/HEAD /<url-encoded path> with the file's bytes, on an ephemeral loopback port. */
private class FileServer(private val dir: File) {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int = socket.localPort

    init {
        thread(isDaemon = true, name = "storage-stand-in") {
            while (true) {
                val client = socket.accept()
                thread(isDaemon = true, name = "storage-stand-in-client") { client.use(::answer) }
            }
        }
    }

    private fun answer(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val request = input.readLine()?.split(' ') ?: return
        while (!input.readLine().isNullOrEmpty()) Unit // headers are not needed
        val method = request[0]
        val target = request.getOrNull(1).orEmpty().substringBefore('?').removePrefix("/")
        val file = File(dir, URLDecoder.decode(target, "UTF-8"))
            .takeIf { it.isFile && it.canonicalPath.startsWith(dir.canonicalPath + File.separator) }
        val out = client.getOutputStream().buffered()
        if (file == null || (method != "GET" && method != "HEAD")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        } else {
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            out.write("HTTP/1.1 200 OK\r\nContent-Type: $type\r\nContent-Length: ${file.length()}\r\nConnection: close\r\n\r\n".toByteArray())
            if (method == "GET") file.inputStream().use { it.copyTo(out) }
        }
        out.flush()
    }
}
