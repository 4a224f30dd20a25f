// Stand-in for com.google.firebase.database.MutableData: the node a transaction edits, held in this process until it commits.
package com.google.firebase.database

class MutableData internal constructor(
    private val tx: Holder,
    private val path: List<String>,
    private val nodeKey: String?,
) {
    /** The whole value the transaction is building (its root node, in tree form). */
    internal class Holder(var node: Any?)

    internal val node: Any? get() = tx.node

    val key: String? get() = path.lastOrNull() ?: nodeKey

    /** Reads as [DataSnapshot.value] does; setting null deletes this node. */
    var value: Any?
        get() = Nodes.toPublic(Nodes.at(tx.node, path))
        set(v) {
            tx.node = Nodes.with(tx.node, path, Nodes.normalize(v))
        }

    fun child(path: String): MutableData = MutableData(tx, this.path + Nodes.parsePath(path), nodeKey)

    @Suppress("UNCHECKED_CAST")
    val children: Iterable<MutableData>
        get() = (Nodes.at(tx.node, path) as? Map<String, Any>)?.keys?.map { MutableData(tx, path + it, nodeKey) } ?: emptyList()

    val childrenCount: Long get() = ((Nodes.at(tx.node, path) as? Map<*, *>)?.size ?: 0).toLong()

    fun hasChildren(): Boolean = Nodes.at(tx.node, path) is Map<*, *>

    fun hasChild(path: String): Boolean = Nodes.at(tx.node, this.path + Nodes.parsePath(path)) != null

    override fun toString() = "MutableData { key = $key, value = $value }"
}
