/*
 * Groups Brk elements by their center value so Grouping operations such as eachCount work per
 * center.
 */
package kr.normevia.b2b

import kotlin.collections.Grouping

class CenterGrouping(private val source: Iterable<FloorRepo.Brk>) : Grouping<FloorRepo.Brk, Any?> {
    override fun sourceIterator(): Iterator<FloorRepo.Brk> {
        return source.iterator()
    }
    override fun keyOf(element: FloorRepo.Brk): Any? {
        return element.center
    }
}
