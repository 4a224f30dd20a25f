// Stand-in for com.google.firebase.database.DatabaseError, reported by the in-memory database of this process.
package com.google.firebase.database

class DatabaseError private constructor(val code: Int, val message: String, val details: String) {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    override fun toString() = "DatabaseError: $message"

    companion object {
        /**
         * Of the real class's many error codes, only this one is defined in this stub; codes such
         * as PERMISSION_DENIED are absent.
         */
        const val USER_CODE_EXCEPTION = -11

        @JvmStatic
        fun fromException(e: Throwable): DatabaseError =
            DatabaseError(USER_CODE_EXCEPTION, "User code threw an exception: $e", e.stackTraceToString())
    }
}
