package ndp.offline_common.local_test;

import ndp.offline_common.app_logic.BasicAppLogic;
import ndp.offline_common.app_logic.BasicAppLogicInfo;
import ndp.offline_common.command_line.BasicCommandLine;
import ndp.offline_common.command_line.BasicCommandProcess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test of command line start up via BasicAppLogic.
 */
public class TestCL {
	private static Log log = LogFactory.getLog (TestCL.class);
	public static final String szAppVersion = "1.0";
	public static final String szAppCopyrights = "(C) 2010, Example Company";
	public static final String szAppAuthor = "Example/Team";

	public void testAll (String[] szayCommandLineArgs) {
		int i = 0;
		BasicAppLogicInfo bali = null;
		BasicAppLogic bal = null;
		
		bali = new BasicAppLogicInfo ();
		bal = new BasicAppLogic ();
		try {
			bali.szAppName = TestCL.class.getName ();
			bali.szAppVersion = TestCL.szAppVersion;
			bali.szAppCopyrights = TestCL.szAppCopyrights;
			bali.szAppAuthor = TestCL.szAppAuthor;

			bali.szayCommandLineArgs = szayCommandLineArgs;
			bali.bcl = new BasicCommandLine ();
			// The processor is built on the same BasicCommandLine instance stored in bcl, so both
			// refer to one command-line object.
			bali.bcp = new BasicCommandProcess (bali.bcl);
			bali.bRequireNonDefaultOption = false;
			bali.bUseDefaultLog4jPropertyFile = false;
			bali.bUseDefaultLocalPropertyFile = false;
			bal.setBasicAppLogicInfo (bali);
			
			// Because this is the last statement in the try, a false result and a true result both
			// end the method here.
			if (!(bal.doBasicAppLogic_StartUp ()))
				return;
		}
		catch (Exception e) {
			log.error ("Exception = " + e, e);
		}
	}
}
