/*
 * Sorts rows by mapping minus inspection, with the largest gap first.
 */
package kr.normevia.b2b

class DestCardMappingGapDesc : Comparator<FloorRepo.Row> {
  override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int = compareValues(
      b.mapping - b.inspection,
      a.mapping - a.inspection,
    )
}
