/*
 * Puts unallocated Fix items (배분됨 false) before allocated ones, because false compares below true.
 */
package kr.normevia.b2b

class FixAllocatedComparator : Comparator<Any> {
        override fun compare(a: Any, b: Any): Int {
            a as MemberActivity.Fix; b as MemberActivity.Fix
            // 남은(미배분) 상단: 배분됨 true면 하단
            return compareValues(a.배분됨, b.배분됨)
        }
    }
