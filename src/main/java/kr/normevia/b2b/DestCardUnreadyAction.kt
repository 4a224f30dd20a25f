package kr.normevia.b2b

class DestCardUnreadyAction(
  private val `$o`: FloorRepo.Totals,
  private val `$m`: FloorRepo.Member,
  private val `$this`: BatchDetailActivity
) : () -> Unit {
  override operator fun invoke() {
                                        // Clear the ready flag first, then reload. Render waits
                                        // for the reload callback, so it shows the new state.
                                        FloorRepo.setReady(`$o`.raw, `$m`.nameKey, false)
                                        FloorRepo.reloadReady(DestCardRenderAfterUnready(`$this`))
                                    }
}
