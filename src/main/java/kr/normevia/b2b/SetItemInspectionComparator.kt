/*
 * Orders rows by batchNum in ascending order, using compareValues.
 */
package kr.normevia.b2b

internal class SetItemInspectionComparator : Comparator<Row> {
    override fun compare(a: Row, b: Row): Int = compareValues(a.batchNum, b.batchNum)
}
