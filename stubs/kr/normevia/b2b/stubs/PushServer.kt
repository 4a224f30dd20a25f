// Stand-in for the push server behind Push.ENDPOINT: runs in this process on 127.0.0.1, records every body it is sent and answers ok.
package kr.normevia.b2b.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class PushServer : AutoCloseable {
    val received = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            received.add(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val b = """{"ok":true}""".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        start()
    }
    val url: String get() = "http://127.0.0.1:${server.address.port}/push"
    override fun close() = server.stop(0)
}
