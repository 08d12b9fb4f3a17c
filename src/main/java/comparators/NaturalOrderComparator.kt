/*
 * Orders values by their own compareTo, and reversed() hands back the ReverseOrderComparator
 * singleton.
 */
package comparators

import java.util.Comparator

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator
}
