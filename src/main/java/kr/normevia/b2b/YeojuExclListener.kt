/*
 * Each snapshot clears and refills Repo.yeojuExcl with trimmed, lowercased names and
 * Repo.yeojuExclKeys with child keys, then calls Repo.rebuildYeoju.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// 제외 목록 — 이름과 키 목록을 다시 채운 뒤 재구성.
internal class YeojuExclListener : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        Repo.yeojuExcl.clear(); Repo.yeojuExclKeys.clear()
        for (c in s.children) {
            val n = c.child("name").value?.toString()?.trim()?.lowercase(); if (!n.isNullOrEmpty()) Repo.yeojuExcl.add(n)
            // The key is recorded even when the child has no usable name.
            c.key?.let { Repo.yeojuExclKeys.add(it) }
        }
        Repo.rebuildYeoju()
    }
    override fun onCancelled(e: DatabaseError) {}
}
