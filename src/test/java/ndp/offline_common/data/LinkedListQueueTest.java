/*
 * Checks that LinkedListQueue adds at head, tail and index, removes from both ends singly and in
 * counts, and returns null rather than an empty list when the queue is empty.
 */
package ndp.offline_common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class LinkedListQueueTest
{
	@Test
	public void addsAndRemovesAtHeadAndTail()
	{
		LinkedListQueue<String> llq = new LinkedListQueue<String>();
		llq.addElementToTail("b");
		llq.addElementToHead("a");
		// Null is missing from the expected list below, so adding null leaves the queue unchanged.
		llq.addElementToTail(null);
		llq.addElementsToTail(new String[] { "c", "d" });
		// Each element goes to the head in turn, so [y, x] ends up as x, y in front of a.
		llq.addElementsToHead(Arrays.asList("y", "x"));
		// Index 99 is past the end and appends "e".
		llq.addElementToIndex(99, "e");
		assertEquals(Arrays.asList("x", "y", "a", "b", "c", "d", "e"), llq.getQueue());

		assertEquals("x", llq.removeElementFromHead());
		assertEquals("e", llq.removeElementFromTail());
		// Elements come back in removal order, last one first.
		assertEquals(Arrays.asList("d", "c"), llq.removeElementsFromTail(2));
		assertEquals(Arrays.asList("y", "a", "b"), llq.removeAllElements());
		assertTrue(llq.isEmpty());
	}

	@Test
	public void removeElementsFromHeadClampsItsCount()
	{
		LinkedListQueue<String> llq = new LinkedListQueue<String>();
		llq.addElementsToTail(new String[] { "a", "b", "c" });

		// A count of 5 on three elements removes all three.
		LinkedList<String> ll = llq.removeElementsFromHead(5);
		assertEquals(Arrays.asList("a", "b", "c"), ll);
		assertEquals(0, llq.getSize());
	}

	@Test
	public void emptyQueueGivesNull()
	{
		LinkedListQueue<String> llq = new LinkedListQueue<String>();
		assertNull(llq.removeElementFromHead());
		assertNull(llq.removeElementFromTail());
		assertNull(llq.removeElementsFromHead(1));
		assertNull(llq.removeElementsFromTail(1));
		assertNull(llq.removeAllElements());
	}
}
