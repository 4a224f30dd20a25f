/*
 * Sorts maps by their "batch" entry, formatted by Repo.fmtBatch and compared as integers.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityRenderMissingComparator<T> : Comparator<T>
{
	override fun compare(a: T, b: T): Int
	{
		// A missing key or a non-numeric formatted value sorts as 0.
		val av = Repo.fmtBatch((a as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
		val bv = Repo.fmtBatch((b as Map<*, *>).get("batch")?.toString() ?: "").toIntOrNull() ?: 0
		return compareValues(av, bv)
	}
}
