// Stand-in for com.google.firebase.database.ServerValue: the in-memory database of this process resolves it when writing.
package com.google.firebase.database

object ServerValue {
    /** Written as System.currentTimeMillis() at the moment of the write. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
