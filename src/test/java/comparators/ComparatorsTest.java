/*
 * Checks that the natural- and reverse-order comparator singletons sort as their names say and
 * that reversed() on either returns the other singleton rather than a new comparator.
 */
package comparators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;

public class ComparatorsTest {
    /**
     * The raw Comparator type lets one singleton sort a List<Integer>.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void naturalAndReverseOrderAreEachOthersReverse() {
        Comparator natural = NaturalOrderComparator.INSTANCE;
        List<Integer> list = new ArrayList<>(Arrays.asList(3, 1, 2));
        list.sort(natural);
        assertEquals(Arrays.asList(1, 2, 3), list);
        list.sort(natural.reversed());
        assertEquals(Arrays.asList(3, 2, 1), list);
        // The identity checks show that reversing hands back the existing instance.
        assertSame(ReverseOrderComparator.INSTANCE, natural.reversed());
        assertSame(natural, ReverseOrderComparator.INSTANCE.reversed());
    }
}
