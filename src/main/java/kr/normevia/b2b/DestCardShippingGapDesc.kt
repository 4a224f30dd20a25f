/*
 * Sorts rows by shipping minus mapping, with the largest gap first.
 */
package kr.normevia.b2b

class DestCardShippingGapDesc : Comparator<FloorRepo.Row> {
  override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int = compareValues(
      b.shipping - b.mapping,
      a.shipping - a.mapping,
    )
}
