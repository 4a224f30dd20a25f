/*
 * Sorts maps by their "batch" entry, passed through Repo.fmtBatch and compared as integers.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityMissTextComparator<T> : Comparator<T>
{
	override fun compare(a: T, b: T): Int
	{
		// A missing batch becomes an empty string first, and a non-numeric formatted result counts
		// as 0.
		val av = Repo.fmtBatch((a as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
		val bv = Repo.fmtBatch((b as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
		return compareValues(av, bv)
	}
}
