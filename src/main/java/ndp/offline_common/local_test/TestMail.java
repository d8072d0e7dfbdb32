/*
 * Sends two test mails through CommonMailHelper, first plain text and then one with a file
 * attachment, using the fixed host, port, sender and recipient fields. Each test puts a new helper
 * into the cmh field, then sets the header, the content and any attachment, and finally sends.
 * Exceptions are logged by message only, so a failed first send does not stop the second test.
 */
package ndp.offline_common.local_test;

import ndp.offline_common.mail.CommonMailHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test of sending mail with and without attachment.
 */
public class TestMail {
	private static Log log = LogFactory.getLog (TestMail.class);
	private CommonMailHelper cmh = null;
	private final String szHostName = "mailhost.corp.example";
	private final int iPort = -1;
	private final String szFromAddr = "nobody@noreply.example";
	private final String szFromName = "My name";
	private final String szToAddr = "recipient@mail.example";
	private final String szToName = "Your name";
	
    public void testAll () {
		log.info ("------------------------------------------------------------");
		testMailWithoutAttachment ();
		log.info ("------------------------------------------------------------");
		testMailWithAttachment ();
		log.info ("------------------------------------------------------------");
    }
    
    public void testMailWithoutAttachment () {
		String szSubject = "Test mail without attachment";
    	String szContent = "This is a simple test of mail without attachment.";
    	
    	try {
    		// The constructor flag is false for this plain mail and true for the attachment mail
    		// below.
    		cmh = new CommonMailHelper (false);
    		cmh.setMailHeader (szHostName, iPort, szFromAddr, szFromName, szToAddr, szToName);
    		cmh.setMailContent (szSubject, szContent);
    		cmh.sendMail ();
    	}
    	catch (Exception e) {
    		log.error ("Exception = " + e);
    	}
    }
    
    public void testMailWithAttachment () {
		String szSubject = "Test mail with attachment";
    	String szContent = "This is a simple test of mail with attachment.";
    	String szAttachmentName = "log4j_properties.txt";
    	String szAttachmentText = "A sample text file";
    	// The path is relative to the process working directory, so the test must run from the
    	// directory that holds log4j.properties.
    	String szAttachmentPath = "./log4j.properties";
    	boolean bDelay = false;
    	
    	try {
    		cmh = new CommonMailHelper (true);
    		cmh.setMailHeader (szHostName, iPort, szFromAddr, szFromName, szToAddr, szToName);
    		cmh.setMailContent (szSubject, szContent);
    		// The attachment is added after the header and content and before sendMail.
    		cmh.addAttachment (szAttachmentName, szAttachmentText, szAttachmentPath, bDelay);
    		cmh.sendMail ();
    	}
    	catch (Exception e) {
    		log.error ("Exception = " + e);
    	}
    }
}
