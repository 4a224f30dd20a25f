/*
 * Holds a scan outcome: either an accepted row with counts, or an error message.
 */
package kr.normevia.b2b

sealed class ScanResult {
    data class Ok(val row: Row, val insp: Int, val finished: Boolean) : ScanResult()
    data class Err(val msg: String) : ScanResult()
}
