// Stand-in for the account (sign-in) server behind Repo.ACCOUNT_URL: runs in this process on 127.0.0.1, keeps accounts
// (name → password, role) in memory and answers the JSON ops login and setpw the way LoginActivity reads them.
package kr.normevia.b2b.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class AccountServer : AutoCloseable {
    class Account(var pw: String, val role: String = "general")
    val accounts = ConcurrentHashMap<String, Account>()
    private val wrong = ConcurrentHashMap<String, Int>()
    private val lockedUntil = ConcurrentHashMap<String, Long>()

    /** login: a new name gets 0000 (created); 0000 still set → init; 5 wrong in a row → wait 1 minute. setpw: pw → newpw. */
    @Synchronized fun answer(q: JSONObject): JSONObject {
        val name = q.optString("name").trim()
        val pw = q.optString("pw")
        if (name.isEmpty() || name.any { it in ".#$[]/" }) return JSONObject().put("err", "name")
        if ((lockedUntil[name] ?: 0L) > System.currentTimeMillis()) return JSONObject().put("err", "wait")
        var a = accounts[name]
        if (a == null && q.optString("op") == "login") {
            a = Account("0000").also { accounts[name] = it }
            return JSONObject().put("ok", true).put("created", true).put("role", a.role)
        }
        if (a == null) return JSONObject().put("err", "nouser")
        if (a.pw != pw) {
            val n = (wrong[name] ?: 0) + 1
            wrong[name] = n % 5
            if (n == 5) lockedUntil[name] = System.currentTimeMillis() + 60_000
            return JSONObject().put("err", "pw")
        }
        wrong.remove(name)
        if (q.optString("op") == "setpw") a.pw = q.optString("newpw")
        return JSONObject().put("ok", true).put("init", q.optString("op") == "login" && pw == "0000").put("role", a.role)
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val b = answer(JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))).toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        start()
    }
    val url: String get() = "http://127.0.0.1:${server.address.port}/account"
    override fun close() = server.stop(0)
}
