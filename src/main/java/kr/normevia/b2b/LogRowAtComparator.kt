/*
 * Orders ProgLogActivity.줄 values ascending by at, using compareValues.
 */
package kr.normevia.b2b

class LogRowAtComparator : Comparator<ProgLogActivity.줄> {
    override fun compare(a: ProgLogActivity.줄, b: ProgLogActivity.줄): Int = compareValues(a.at, b.at)
}
