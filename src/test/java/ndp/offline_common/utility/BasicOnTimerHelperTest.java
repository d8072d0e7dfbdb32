/*
 * Checks that BasicOnTimerHelper hands registered objects to a callback once each when their due
 * time passes. Objects due at the same time arrive in one list. Nothing fires once the quit flag
 * is set. Recorder copies each handed-over list into llFired, and the test reads llFired after
 * sleeping past every due time.
 */
package ndp.offline_common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import ndp.offline_common.thread.QuitFlagObject;

import org.junit.Test;

public class BasicOnTimerHelperTest
{
	/** Keeps every list the timer hands over. */
	static class Recorder implements BasicOnTimerHelper.OnTimerCallback
	{
		/**
		 * Guarded by its own monitor because onTimer runs on the timer's thread while the test
		 * reads the list.
		 */
		final List<List<Object>> llFired = new ArrayList<List<Object>>();

		@Override
		public void onTimer(LinkedList<Object> expiredObjs)
		{
			synchronized (llFired)
			{
				// Copying keeps each record apart from the list passed to onTimer.
				llFired.add(new ArrayList<Object>(expiredObjs));
			}
		}
	}

	@Test
	public void objectsFireOnceInDueOrderTogetherWhenDueTogether() throws Exception
	{
		QuitFlagObject qfo = new QuitFlagObject();
		Recorder rec = new Recorder();
		BasicOnTimerHelper both = new BasicOnTimerHelper(qfo, rec, 100);
		long lNow = System.currentTimeMillis();
		// Registered out of order: "first" is due at +300 ms, "late" and "second" both at +900 ms.
		both.registerTimerObject("late", lNow + 900);
		both.registerTimerObject("first", lNow + 300);
		both.registerTimerObject("second", lNow + 900);
		// Leaves over a second of margin after the last due time, at a 100 ms period.
		Thread.sleep(2000);
		qfo.setRequestQuit(true);

		synchronized (rec.llFired)
		{
			assertEquals(2, rec.llFired.size());
			assertEquals(Arrays.asList("first"), rec.llFired.get(0));
			// Compared as sets because order within one batch is not asserted.
			assertEquals(new HashSet<Object>(Arrays.asList("late", "second")), new HashSet<Object>(rec.llFired.get(1)));
		}
	}

	@Test
	public void nothingFiresAfterQuit() throws Exception
	{
		QuitFlagObject qfo = new QuitFlagObject();
		Recorder rec = new Recorder();
		BasicOnTimerHelper both = new BasicOnTimerHelper(qfo, rec, 100);
		both.registerTimerObject("never", System.currentTimeMillis() + 300);
		// Quit is requested 300 ms before "never" falls due, and the 800 ms sleep runs past that
		// time.
		qfo.setRequestQuit(true);
		Thread.sleep(800);

		synchronized (rec.llFired)
		{
			assertTrue(rec.llFired.isEmpty());
		}
	}
}
