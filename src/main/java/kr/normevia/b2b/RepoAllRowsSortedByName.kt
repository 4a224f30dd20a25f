/*
 * Orders rows by their name field, ascending, through compareValues.
 */
package kr.normevia.b2b

class RepoAllRowsSortedByName : Comparator<Row> {
            override fun compare(a: Row, b: Row) = compareValues(a.name, b.name)
        }
