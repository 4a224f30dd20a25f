// Stand-in for com.google.firebase.database.FirebaseDatabase that keeps the database as one in-memory JSON tree in this process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    internal val store = Store()

    fun getReference(): DatabaseReference = DatabaseReference(store, emptyList())

    fun getReference(path: String): DatabaseReference = DatabaseReference(store, Nodes.parsePath(path))

    /** Not in Firebase: empties the tree and drops every listener without calling it (for tests). */
    fun reset() = store.reset()

    /** Not in Firebase: writes at or below [path] fail, as under a rule that denies them; null allows all again (for tests). */
    fun refuseWrites(path: String?) { store.refused = path?.let(Nodes::parsePath) }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

/** Runs [block] on the Android main thread, as the real SDK delivers its callbacks. */
internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/**
 * The tree and its listeners. Nodes are never changed in place: a write copies the maps along its
 * path, so snapshots can share subtrees and an untouched subtree keeps its identity.
 */
internal class Store {
    private val lock = Any()
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    @Volatile var refused: List<String>? = null

    fun read(path: List<String>): Any? = synchronized(lock) {
        if (path.firstOrNull() == Nodes.INFO) Nodes.at(Nodes.info, path.drop(1)) else Nodes.at(root, path)
    }

    // The return types of the writes are inferred from Java's TaskCompletionSource, so callers may
    // treat them as Task<Void> or Task<Void?> as with the real (Java) SDK.
    fun set(path: List<String>, value: Any?) =
        if (refuses(path)) denied() else write { Nodes.with(it, writable(path), Nodes.normalize(value)) }

    fun update(path: List<String>, values: Map<String, Any?>) = run {
        val paths = values.keys.map { path + Nodes.parsePath(it) }
        for (a in paths) for (b in paths) {
            if (b.size > a.size && b.subList(0, a.size) == a) {
                throw DatabaseException("Path /${a.joinToString("/")} is an ancestor of /${b.joinToString("/")} in the same update")
            }
        }
        if (paths.any(::refuses)) denied() else write { r -> paths.zip(values.values).fold(r) { acc, (p, v) -> Nodes.with(acc, writable(p), Nodes.normalize(v)) } }
    }

    fun transact(ref: DatabaseReference, handler: Transaction.Handler) = synchronized(lock) {
        val data = MutableData(MutableData.Holder(read(ref.path)), emptyList(), ref.key)
        val result = try {
            handler.doTransaction(data)
        } catch (e: Exception) {
            // As in the SDK, a throwing handler ends in onComplete with an error and nothing is
            // written.
            onMain { handler.onComplete(DatabaseError.fromException(e), false, null) }
            return@synchronized
        }
        if (result.isSuccess) {
            val node = (result.data ?: data).node
            write { Nodes.with(it, writable(ref.path), node) }
        }
        val after = DataSnapshot(ref, read(ref.path))
        onMain { handler.onComplete(null, result.isSuccess, after) }
    }

    fun listen(query: Query, listener: Any, once: Boolean) = synchronized(lock) {
        val reg = Registration(query, listener)
        if (!once) registrations += reg
        reg.start(read(query.path))
    }

    fun unlisten(listener: Any) = synchronized(lock) {
        registrations.removeAll { reg -> (reg.listener === listener).also { if (it) reg.active = false } }
    }

    fun reset() = synchronized(lock) {
        registrations.forEach { it.active = false }
        registrations.clear()
        root = null
        refused = null
    }

    private fun refuses(path: List<String>) = refused?.let { path.size >= it.size && path.subList(0, it.size) == it } == true

    private fun denied() = TaskCompletionSource<Void>().apply { setException(DatabaseException("Permission denied")) }.task

    private fun write(change: (Any?) -> Any?) = synchronized(lock) {
        val old = root
        root = change(old)
        registrations.forEach { it.changed(old, root) }
        // The task is already complete when returned. The SDK completes it only once the server
        // has accepted the write.
        TaskCompletionSource<Void>().apply { setResult(null) }.task
    }

    private fun writable(path: List<String>): List<String> {
        if (path.firstOrNull() == Nodes.INFO) throw DatabaseException("Invalid write location: /${path.joinToString("/")}")
        return path
    }
}

/** One listener on one query; reports changes of the query's view of the tree. */
internal class Registration(private val query: Query, val listener: Any) {
    @Volatile var active = true

    fun start(node: Any?) {
        val view = query.view(node)
        when (listener) {
            is ValueEventListener -> post { listener.onDataChange(query.snapshot(view)) }
            is ChildEventListener -> view.keys.forEachIndexed { i, k ->
                post { listener.onChildAdded(childOf(view, k), view.keys.getOrNull(i - 1)) }
            }
        }
    }

    fun changed(oldRoot: Any?, newRoot: Any?) {
        if (query.path.firstOrNull() == Nodes.INFO) return
        val a = Nodes.at(oldRoot, query.path)
        val b = Nodes.at(newRoot, query.path)
        if (a === b) return
        val before = query.view(a)
        val after = query.view(b)
        if (before == after) return
        when (listener) {
            is ValueEventListener -> post { listener.onDataChange(query.snapshot(after)) }
            is ChildEventListener -> childEvents(listener, before, after)
        }
    }

    private fun childEvents(l: ChildEventListener, before: View, after: View) {
        val old = before.children
        val new = after.children
        for (k in before.keys) if (k !in new) post { l.onChildRemoved(childOf(before, k)) }
        after.keys.forEachIndexed { i, k ->
            if (k !in old) post { l.onChildAdded(childOf(after, k), after.keys.getOrNull(i - 1)) }
        }
        after.keys.forEachIndexed { i, k ->
            if (k in old && old[k] != new[k]) {
                val prev = after.keys.getOrNull(i - 1)
                if (before.keys.getOrNull(before.keys.indexOf(k) - 1) != prev) post { l.onChildMoved(childOf(after, k), prev) }
                post { l.onChildChanged(childOf(after, k), prev) }
            }
        }
    }

    private fun childOf(view: View, key: String) = DataSnapshot(DatabaseReference(query.store, query.path + key), view.children[key])

    private fun post(block: () -> Unit) = onMain { if (active) block() }
}

/** Tree values: leaves are String, Boolean, Long or Double; inner nodes are non-empty TreeMaps in key order. */
internal object Nodes {
    const val INFO = ".info"
    val keyOrder: Comparator<String> = Comparator { a, b ->
        val x = intKey(a)
        val y = intKey(b)
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }
    /**
     * Fixed in this stub: connected stays true and listeners on .info never fire again. In the
     * SDK, connected follows the connection.
     */
    val info: Any? = normalize(mapOf("connected" to true, "serverTimeOffset" to 0L))

    fun intKey(k: String): Int? = k.toIntOrNull()?.takeIf { it.toString() == k }

    fun parsePath(path: String): List<String> =
        path.split('/').filter { it.isNotEmpty() }.onEachIndexed { i, k -> if (i > 0 || k != INFO) checkKey(k) }

    private fun checkKey(k: String) {
        if (k.isEmpty() || k.any { it in ".#$[]/" || it < ' ' || it == '\u007f' }) {
            throw DatabaseException("Invalid Firebase Database key: \"$k\"")
        }
    }

    fun at(node: Any?, path: List<String>): Any? {
        var n = node
        for (k in path) n = (n as? Map<*, *>)?.get(k) ?: return null
        return n
    }

    /** A copy of [node] with [value] (already normalized) at [path]; emptied parents disappear. */
    fun with(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        @Suppress("UNCHECKED_CAST")
        val m = (node as? TreeMap<String, Any>)?.let { TreeMap(it) } ?: TreeMap(keyOrder)
        val child = with(m[path[0]], path.subList(1, path.size), value)
        if (child == null) m.remove(path[0]) else m[path[0]] = child
        return m.ifEmpty { null }
    }

    /** Turns an app value into a tree value; null and empty maps or lists become null (no node). */
    fun normalize(v: Any?): Any? = when (v) {
        null -> null
        is String, is Boolean -> v
        is Char -> v.toString()
        is Int, is Long, is Short, is Byte -> (v as Number).toLong()
        is Float, is Double -> {
            val d = (v as Number).toDouble()
            if (d == Math.rint(d) && Math.abs(d) < 1e18) d.toLong() else d
        }
        is Map<*, *> ->
            if (v.size == 1 && v[".sv"] == "timestamp") System.currentTimeMillis()
            else branch(v.entries.map { (k, x) -> k.toString() to x })
        is Iterable<*> -> branch(v.mapIndexed { i, x -> i.toString() to x })
        is Array<*> -> branch(v.mapIndexed { i, x -> i.toString() to x })
        else -> throw DatabaseException("Can't store a value of type ${v.javaClass.name}")
    }

    private fun branch(entries: List<Pair<String, Any?>>): Any? {
        val m = TreeMap<String, Any>(keyOrder)
        for ((k, x) in entries) {
            checkKey(k)
            normalize(x)?.let { m[k] = it }
        }
        return m.ifEmpty { null }
    }

    /**
     * A tree value as the app reads it: a leaf, a HashMap of children, or a List when all keys are
     * indexes and at least half of the slots 0..max are filled (missing slots read as null).
     */
    fun toPublic(n: Any?): Any? {
        if (n !is Map<*, *>) return n
        val indexes = n.keys.map { intKey(it as String) }
        if (indexes.all { it != null && it >= 0 }) {
            val max = indexes.maxOf { it!! }
            if (max < 2 * n.size) {
                val list = ArrayList<Any?>(List(max + 1) { null })
                n.forEach { (k, x) -> list[intKey(k as String)!!] = toPublic(x) }
                return list
            }
        }
        return HashMap<String, Any?>().apply { n.forEach { (k, x) -> put(k as String, toPublic(x)) } }
    }
}
