/*
 * Marks the member as ready under totals.raw, then reloads the ready state and re-renders the
 * detail screen once that reload finishes.
 */
package kr.normevia.b2b

class DestCardReadyAction(
  private val totals: FloorRepo.Totals,
  private val member: FloorRepo.Member,
  private val activity: BatchDetailActivity
) : () -> Unit {
  override operator fun invoke() {
                                        FloorRepo.setReady(totals.raw, member.nameKey, true)
                                        FloorRepo.reloadReady(DestCardRenderAfterReady(activity))
                                    }
}
