// Stand-in for com.google.firebase.database.Query that orders and filters the in-memory tree of this process.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.TreeMap

open class Query internal constructor(
    internal val store: Store,
    internal val path: List<String>,
    private val spec: Spec = Spec(),
) {
    open val ref: DatabaseReference get() = DatabaseReference(store, path)

    /**
     * Completes at once with the current in-memory value, whereas the real SDK may fetch from the
     * server or fall back to its local cache.
     */
    fun get(): Task<DataSnapshot> =
        TaskCompletionSource<DataSnapshot>().apply { setResult(snapshot(view(store.read(path)))) }.task

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        store.listen(this, listener, once = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = store.listen(this, listener, once = true)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        store.listen(this, listener, once = false)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = store.unlisten(listener)

    fun removeEventListener(listener: ChildEventListener) = store.unlisten(listener)

    /**
     * Does nothing in this stub; the real SDK keeps this location's data synced to its local cache
     * while the flag is true.
     */
    fun keepSynced(keepSynced: Boolean) {}

    fun orderByKey(): Query = ordered(Order.KEY)
    fun orderByValue(): Query = ordered(Order.VALUE)
    fun orderByChild(path: String): Query = ordered(Order.CHILD, Nodes.parsePath(path))

    fun limitToFirst(limit: Int): Query = limited(limit, fromLast = false)
    fun limitToLast(limit: Int): Query = limited(limit, fromLast = true)

    fun startAt(value: String?): Query = bounded(start = Bound(value))
    fun startAt(value: Double): Query = bounded(start = Bound(value))
    fun startAt(value: Boolean): Query = bounded(start = Bound(value))
    fun endAt(value: String?): Query = bounded(end = Bound(value))
    fun endAt(value: Double): Query = bounded(end = Bound(value))
    fun endAt(value: Boolean): Query = bounded(end = Bound(value))
    fun equalTo(value: String?): Query = bounded(Bound(value), Bound(value))
    fun equalTo(value: Double): Query = bounded(Bound(value), Bound(value))
    fun equalTo(value: Boolean): Query = bounded(Bound(value), Bound(value))

    private fun ordered(order: Order, child: List<String> = emptyList()): Query {
        if (spec.order != Order.DEFAULT) throw IllegalArgumentException("You can't combine multiple orderBy calls")
        return Query(store, path, spec.copy(order = order, child = child))
    }

    private fun limited(limit: Int, fromLast: Boolean): Query {
        require(limit > 0) { "Limit must be a positive integer" }
        require(spec.limit == 0) { "Limit was already set" }
        return Query(store, path, spec.copy(limit = limit, fromLast = fromLast))
    }

    private fun bounded(start: Bound? = null, end: Bound? = null): Query {
        require(start == null || spec.start == null) { "Query.startAt/equalTo: start was already set" }
        require(end == null || spec.end == null) { "Query.endAt/equalTo: end was already set" }
        return Query(store, path, spec.copy(start = start ?: spec.start, end = end ?: spec.end))
    }

    internal fun snapshot(view: View) = DataSnapshot(ref, view.node, view.keys)

    /** The query's view of [node]: its children ordered, bounded and limited. */
    internal fun view(node: Any?): View {
        @Suppress("UNCHECKED_CAST")
        val all = node as? TreeMap<String, Any> ?: return View(node, emptyList())
        if (spec == Spec()) return View(node, all.keys.toList())
        var entries: List<Map.Entry<String, Any>> = all.entries.toList()
        // The sort is stable and the entries come in key order, so ties stay ordered by key.
        if (spec.order == Order.CHILD || spec.order == Order.VALUE) {
            entries = entries.sortedWith { a, b -> valueOrder.compare(sortValue(a), sortValue(b)) }
        }
        entries = entries.filter { e -> inside(e, spec.start, 1) && inside(e, spec.end, -1) }
        if (spec.limit > 0) entries = if (spec.fromLast) entries.takeLast(spec.limit) else entries.take(spec.limit)
        val picked = TreeMap<String, Any>(Nodes.keyOrder).apply { entries.forEach { put(it.key, it.value) } }
        return View(picked.ifEmpty { null }, entries.map { it.key })
    }

    private fun sortValue(e: Map.Entry<String, Any>): Any? =
        if (spec.order == Order.CHILD) Nodes.at(e.value, spec.child) else e.value

    /** Whether [e] is on the allowed side of [bound]: sign 1 for a start, -1 for an end. */
    private fun inside(e: Map.Entry<String, Any>, bound: Bound?, sign: Int): Boolean {
        if (bound == null) return true
        // With orderByKey or no orderBy, this stub compares a bound by its string form (1.0
        // becomes "1.0"). The real SDK rejects non-string bounds with orderByKey, and without an
        // orderBy it filters on priority instead.
        val c = when (spec.order) {
            Order.CHILD, Order.VALUE -> valueOrder.compare(sortValue(e), bound.value)
            else -> Nodes.keyOrder.compare(e.key, bound.value.toString())
        }
        return c * sign >= 0
    }

    internal enum class Order { DEFAULT, KEY, VALUE, CHILD }

    internal data class Bound(val value: Any?)

    internal data class Spec(
        val order: Order = Order.DEFAULT,
        val child: List<String> = emptyList(),
        val start: Bound? = null,
        val end: Bound? = null,
        val limit: Int = 0,
        val fromLast: Boolean = false,
    )

    private companion object {
        /** null, false, true, numbers, strings, then objects. */
        val valueOrder = Comparator<Any?> { a, b ->
            val ra = rank(a)
            val rb = rank(b)
            when {
                ra != rb -> ra.compareTo(rb)
                a is Number -> a.toDouble().compareTo((b as Number).toDouble())
                a is String -> a.compareTo(b as String)
                else -> 0
            }
        }

        fun rank(v: Any?) = when (v) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }
    }
}

/** What a query sees at one moment: the picked children (null if none) and their order. */
internal data class View(val node: Any?, val keys: List<String>) {
    @Suppress("UNCHECKED_CAST")
    val children: Map<String, Any> get() = node as? Map<String, Any> ?: emptyMap()
}
