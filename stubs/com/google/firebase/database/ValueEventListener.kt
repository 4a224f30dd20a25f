// Stand-in for com.google.firebase.database.ValueEventListener, called on the main thread by the in-memory database of this process.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
