/*
 * Runs ReportAlarmImplSampleThread, whose prepare step opens a JDBC pool and whose turns push
 * alarms to the database, and feeds its alarm queue a JMS status. After one success it reports
 * five bursts of three failures 100 ms apart, waits, and reports three recoveries. It then removes
 * the criterion and sets the shared quit flag.
 */
package ndp.offline_common.local_test;

import ndp.offline_common.thread.QuitFlagObject;
import ndp.offline_common.thread.ReportAlarmThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide test of the alarm thread.
 * @see ReportAlarmThread
 */
public class TestThread {
	private static Log log = LogFactory.getLog (TestThread.class);

    public void testAll () {
		try {
    		log.info ("------------------------------------------------------------");
    		testAlarmThread ();
    		log.info ("------------------------------------------------------------");
		}
		catch (Exception e) {
		}
    }
	
	public void testAlarmThread () throws Exception {
		QuitFlagObject qfo = null;
		ReportAlarmThread raim = null;
		ReportAlarmThread.AlarmCriterion ac = null;
		
		qfo = new QuitFlagObject ();
		// start the alarm thread
		raim = new ReportAlarmImplSampleThread (qfo);
		raim.start ();
		// register before count
		ac = raim.aq.register ("jms", "down", 3, 500);
		ac.count (false, "Jms is up.");
		Thread.sleep (100);
		for (int nTurn = 0; nTurn < 5; nTurn++) {
			// report three failures in a row
			ac.count (true, "Jms is down.");
			Thread.sleep (100);
			ac.count (true, "Jms is down.");
			Thread.sleep (100);
			ac.count (true, "Jms is down.");
			Thread.sleep (100);
		}
		Thread.sleep (5000);
		for (int nSuccess = 0; nSuccess < 3; nSuccess++) {
			// report recovery
			ac.count (false, "Jms is up.");
			Thread.sleep (100);
		}
		Thread.sleep (2000);
		raim.aq.unregister (ac);
		// The criterion is unregistered both by its object and by its name pair, which exercises
		// both forms of unregister.
		raim.aq.unregister ("jms", "down");
		
		// for stop thread
		qfo.setRequestQuit (true);
		// The final sleep lets the thread notice the quit flag before the method returns.
		Thread.sleep (2000);
	}
}
