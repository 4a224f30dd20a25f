/*
 * Looks up a row's barcode-and-batch key in the share map and returns the pair (diff, ship), or
 * null when the key is absent.
 */
package kr.normevia.b2b

internal class AllocDiffLookup(private val 몫: Map<String, Repo.여주몫>) : Function1<Miipgo.Row, Pair<Int, Int>?> {
        override fun invoke(x: Miipgo.Row): Pair<Int, Int>? = 몫[Repo.몫키(x.barcode, x.batch)]?.let { it.diff to it.ship }
    }
