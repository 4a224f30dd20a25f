// Stand-in for com.google.firebase.database.DataSnapshot: an immutable copy of a node of the in-memory tree of this process.
package com.google.firebase.database

class DataSnapshot internal constructor(
    val ref: DatabaseReference,
    private val node: Any?,
    private val order: List<String>? = null,
) {
    val key: String? get() = ref.key

    /** A leaf (String, Boolean, Long, Double), a Map<String, Any?>, a List<Any?> for array-like nodes, or null. */
    @get:JvmName("value")
    val value: Any? get() = Nodes.toPublic(node)

    /** The same as [value]; the app calls both forms. */
    fun getValue(): Any? = value

    /** [value] as [type]: Boolean, String, Long, Int, Double, Float, Map, List or Any; null if missing. */
    fun <T : Any> getValue(type: Class<T>): T? {
        val v = value ?: return null
        // Only numbers and values already of type pass here. The SDK also maps plain Java classes
        // from their properties, which this stub rejects as a mismatch.
        val out: Any? = when (type.kotlin.javaObjectType) {
            java.lang.Long::class.java -> number(v, type).toLong()
            java.lang.Integer::class.java -> number(v, type).toInt()
            java.lang.Double::class.java -> number(v, type).toDouble()
            java.lang.Float::class.java -> number(v, type).toFloat()
            else -> v.takeIf { type.kotlin.javaObjectType.isInstance(it) } ?: throw mismatch(v, type)
        }
        @Suppress("UNCHECKED_CAST")
        return out as T
    }

    fun child(path: String): DataSnapshot {
        val p = Nodes.parsePath(path)
        return DataSnapshot(DatabaseReference(ref.store, ref.path + p), Nodes.at(node, p))
    }

    /** The children in key order, or in the query's order for a query result. */
    val children: Iterable<DataSnapshot>
        get() = keys().map { DataSnapshot(DatabaseReference(ref.store, ref.path + it), (node as Map<*, *>)[it]) }

    val childrenCount: Long get() = keys().size.toLong()

    fun exists(): Boolean = node != null

    fun hasChild(path: String): Boolean = Nodes.at(node, Nodes.parsePath(path)) != null

    fun hasChildren(): Boolean = node is Map<*, *>

    override fun toString() = "DataSnapshot { key = $key, value = $value }"

    @Suppress("UNCHECKED_CAST")
    private fun keys(): List<String> = order ?: (node as? Map<String, Any>)?.keys?.toList() ?: emptyList()

    private fun number(v: Any, type: Class<*>) = v as? Number ?: throw mismatch(v, type)

    private fun mismatch(v: Any, type: Class<*>) =
        DatabaseException("Failed to convert a value of type ${v.javaClass.name} to ${type.name}")
}
