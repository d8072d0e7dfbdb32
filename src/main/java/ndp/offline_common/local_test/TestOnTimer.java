/*
 * Drives BasicOnTimerHelper with four flights due 2, 3, 3 and 5 seconds after the current time,
 * each registered with its departure time as the moment it falls due. The OnTimerHandler callback
 * logs every object it is handed together with the time it ran. The test sleeps long enough for
 * all four to come due, then raises the quit flag it shares with the helper.
 */
package ndp.offline_common.local_test;

import java.util.LinkedList;

import ndp.offline_common.thread.QuitFlagObject;
import ndp.offline_common.utility.BasicOnTimerHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide test of OnTimer helper.
 * @see BasicOnTimerHelper
 */
public class TestOnTimer {
	private static Log log = LogFactory.getLog (TestOnTimer.class);

    public void testAll () {
		try {
    		log.info ("------------------------------------------------------------");
    		testOnTimerHelper ();
    		log.info ("------------------------------------------------------------");
		}
		catch (Exception e) {
		}
    }
	
	public void testOnTimerHelper () throws Exception {
		QuitFlagObject qfo = null;
		BasicOnTimerHelper.OnTimerCallback otc = null;
		BasicOnTimerHelper botm = null;
		long lCurrentTime = 0;
		Flight fBeijing = null;
		Flight fShangHai = null;
		Flight fWuHai = null;
		Flight fNanJing = null;
		
		qfo = new QuitFlagObject ();
		otc = new OnTimerHandler ();
		botm = new BasicOnTimerHelper (qfo, otc, 1000);
		lCurrentTime = System.currentTimeMillis ();
		fBeijing = new Flight ("BeiJing", lCurrentTime + 2000);
		botm.registerTimerObject (fBeijing, fBeijing.depart);
		fShangHai = new Flight ("ShangHai", lCurrentTime + 3000);
		botm.registerTimerObject (fShangHai, fShangHai.depart);
		// WuHai has the same departure time as ShangHai, so two objects fall due at the same
		// moment.
		fWuHai = new Flight ("WuHai", lCurrentTime + 3000);
		botm.registerTimerObject (fWuHai, fWuHai.depart);
		fNanJing = new Flight ("NanJing", lCurrentTime + 5000);
		botm.registerTimerObject (fNanJing, fNanJing.depart);
		
		// Ten seconds outlasts the latest departure, which is five seconds away.
		Thread.sleep (10000);
		
		// request the timer thread to quit
		qfo.setRequestQuit (true);
		// The extra two seconds give the timer thread time to see the quit request before the
		// method returns.
		Thread.sleep (2000);
	}
	
	private class Flight {
		public String name = null;
		public long depart = -1;
		
		public Flight (String szName, long lDepart) {
			name = szName;
			depart = lDepart;
			log.info ("Flight = " + this);
		}
		
		@Override
		public String toString () {
			return name + ";" + depart;
		}
	}
	
	private class OnTimerHandler implements BasicOnTimerHelper.OnTimerCallback {
		@Override
		public void onTimer (LinkedList<Object> llParam) {
			long lCurrentTime = System.currentTimeMillis ();
		
			// The callback receives a list, so all objects handed over in one firing are logged
			// with the same timestamp.
			for (Object oParam : llParam)
				log.info ("Timer fired <" + oParam + "> @ (" + lCurrentTime + ").");
		}
	}
}
