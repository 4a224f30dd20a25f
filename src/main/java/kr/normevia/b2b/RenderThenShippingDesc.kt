/*
 * Sorts rows by the given comparator and breaks ties by larger shipping first.
 */
package kr.normevia.b2b

class RenderThenShippingDesc(private val s: Comparator<FloorRepo.Row>) : Comparator<FloorRepo.Row> {
  override fun compare(a: FloorRepo.Row, b: FloorRepo.Row): Int = s.compare(a, b).takeIf { it != 0 }
                        ?: compareValues(b.shipping, a.shipping)
}
