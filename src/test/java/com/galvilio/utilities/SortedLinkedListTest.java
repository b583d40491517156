/*
 * Checks that SortedLinkedList keeps its elements ascending whatever the insertion order. Adding
 * an element equal to one already present returns false. addFirst, add at an index and set all
 * throw UnsupportedOperationException, since each would place an element by position.
 */
package com.galvilio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class SortedLinkedListTest {
    @Test
    public void keepsAscendingOrderRejectsEqualsAndPositionalInserts() {
        SortedLinkedList<Integer> list = new SortedLinkedList<>();
        list.addAll(Arrays.asList(5, 1, 9, 3, 7));
        assertFalse(list.add(3));
        assertEquals(Arrays.asList(1, 3, 5, 7, 9), list);

        for (Runnable positional : new Runnable[] {() -> list.addFirst(0), () -> list.add(0, 0), () -> list.set(0, 0)}) {
            try {
                positional.run();
                throw new AssertionError("positional insert accepted");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
