/*
 * Sorts FloorRepo.Row items by their batch, passed through Repo.fmtBatch and read as an integer; a
 * non-numeric result sorts as 0.
 */
package kr.normevia.b2b

import java.util.Comparator

class WorkActivityDetailTableComparator<T> : Comparator<T>
{
	override fun compare(a: T, b: T): Int
	{
		// Casting to FloorRepo.Row throws for any other element type.
		val av = Repo.fmtBatch((a as FloorRepo.Row).batch).toIntOrNull() ?: 0
		val bv = Repo.fmtBatch((b as FloorRepo.Row).batch).toIntOrNull() ?: 0
		return compareValues(av, bv)
	}
}
