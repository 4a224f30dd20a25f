package kr.normevia.b2b

class DestCardReadyAction(
  private val `$o`: FloorRepo.Totals,
  private val `$m`: FloorRepo.Member,
  private val `$this`: BatchDetailActivity
) : () -> Unit {
  override operator fun invoke() {
                                        // Store the ready flag first, then reload. Render waits
                                        // for the reload callback, so it shows the new state.
                                        FloorRepo.setReady(`$o`.raw, `$m`.nameKey, true)
                                        FloorRepo.reloadReady(DestCardRenderAfterReady(`$this`))
                                    }
}
