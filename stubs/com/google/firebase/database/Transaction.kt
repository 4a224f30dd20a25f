// Stand-in for com.google.firebase.database.Transaction: runs a read-modify-write atomically on the in-memory tree of this process.
package com.google.firebase.database

class Transaction private constructor() {
    interface Handler {
        /** Called once with the current value, under the database lock. */
        fun doTransaction(currentData: MutableData): Result

        /** Called on the main thread with the node's value afterwards (null snapshot if doTransaction threw). */
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(val isSuccess: Boolean, internal val data: MutableData?)

    companion object {
        @JvmStatic
        fun success(data: MutableData): Result = Result(true, data)

        @JvmStatic
        fun abort(): Result = Result(false, null)
    }
}
