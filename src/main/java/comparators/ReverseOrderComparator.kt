/*
 * Orders values by swapping the compareTo arguments, and reversed() hands back the
 * NaturalOrderComparator singleton.
 */
package comparators

import java.util.Comparator

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
