/*
 * Each snapshot clears and refills Repo.yeojuAdd and Repo.yeojuBcAdd, so removed children
 * disappear, and then calls Repo.rebuildYeoju.
 */
package kr.normevia.b2b

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.Triple

// 추가 목록 — 이름과 바코드 목록을 다시 채운 뒤 재구성.
internal class YeojuAddListener : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        Repo.yeojuAdd.clear(); Repo.yeojuBcAdd.clear()
        for (c in s.children) {
            // Names are trimmed and lowercased, and blank names are skipped.
            val n = c.child("name").value?.toString()?.trim()?.lowercase(); if (!n.isNullOrEmpty()) Repo.yeojuAdd.add(n)
            val bc = c.child("barcode").value?.toString()?.trim().orEmpty()
            val lbc = c.child("lbc").value?.toString()?.trim().orEmpty()
            // The triple is kept when bc or lbc is non-blank. Its name keeps its original case and
            // may be empty.
            if (bc.isNotEmpty() || lbc.isNotEmpty()) Repo.yeojuBcAdd.add(Triple(bc, lbc, c.child("name").value?.toString()?.trim().orEmpty()))
        }
        Repo.rebuildYeoju()
    }
    override fun onCancelled(e: DatabaseError) {}
}
