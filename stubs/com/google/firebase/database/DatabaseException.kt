// Stand-in for com.google.firebase.database.DatabaseException, thrown by the in-memory database of this process.
package com.google.firebase.database

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
