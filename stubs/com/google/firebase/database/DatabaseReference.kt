// Stand-in for com.google.firebase.database.DatabaseReference that reads and writes the in-memory tree of this process.
package com.google.firebase.database

import java.util.Random

class DatabaseReference internal constructor(store: Store, path: List<String>) : Query(store, path) {
    /** The last path segment; null at the root. */
    val key: String? get() = path.lastOrNull()

    val parent: DatabaseReference? get() = if (path.isEmpty()) null else DatabaseReference(store, path.dropLast(1))

    val root: DatabaseReference get() = DatabaseReference(store, emptyList())

    override val ref: DatabaseReference get() = this

    fun child(path: String): DatabaseReference = DatabaseReference(store, this.path + Nodes.parsePath(path))

    /** A new child whose key sorts after every key pushed before it. */
    fun push(): DatabaseReference = child(PushIds.next())

    // The write results are Task<Void> typed as in Java, so both Task<Void> and Task<Void?> accept them.
    fun setValue(value: Any?) = store.set(path, value)

    /** Writes each entry at its (possibly multi-segment) path below this one; null deletes. */
    fun updateChildren(update: Map<String, Any?>) = store.update(path, update)

    fun removeValue() = store.set(path, null)

    /**
     * doTransaction runs once, on the calling thread and under the store's lock. The SDK may run
     * it several times and retries on conflicts.
     */
    fun runTransaction(handler: Transaction.Handler) = store.transact(this, handler)

    override fun equals(other: Any?) = other is DatabaseReference && other.store === store && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "/" + path.joinToString("/")
}

/** 20-character keys: 8 characters of the time in milliseconds, then 12 random ones. */
private object PushIds {
    // In ASCII order, so comparing keys as strings compares times first.
    private const val CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private val random = Random()
    private var lastTime = 0L
    private val tail = IntArray(12)

    @Synchronized
    fun next(): String {
        val now = maxOf(System.currentTimeMillis(), lastTime)
        if (now == lastTime) {
            // Same millisecond: count the random part up by one so the order still holds.
            var i = tail.size - 1
            while (i >= 0 && tail[i] == CHARS.length - 1) tail[i--] = 0
            if (i >= 0) tail[i]++
        } else {
            lastTime = now
            for (i in tail.indices) tail[i] = random.nextInt(CHARS.length)
        }
        val head = CharArray(8)
        var t = now
        for (i in head.indices.reversed()) {
            head[i] = CHARS[(t % CHARS.length).toInt()]
            t /= CHARS.length
        }
        return String(head) + tail.joinToString("") { CHARS[it].toString() }
    }
}
