/*
 * Checks that two Dimen objects with the same width and height are equal and hash alike, so a
 * HashSet holds one entry and finds a third equal instance.
 */
package com.ixridor.sdk.network.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DimenTest {
    @Test
    public void equalSizesAreOneKeyInAHashSet() {
        Set<Dimen> sizes = new HashSet<>();
        sizes.add(new Dimen(320, 50));
        sizes.add(new Dimen(320, 50));
        assertEquals(1, sizes.size());
        assertTrue(sizes.contains(new Dimen(320, 50)));
    }
}
