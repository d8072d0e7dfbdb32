/*
 * Sends a plain mail and a mail with an attachment through CommonMailHelper to a GreenMail SMTP
 * server, and checks subject, body, addresses and the attachment part of each. It also checks that
 * an attachment on a plain mail and a malformed sender address throw CommonMailHelperException. A
 * new server starts before each test and stops after it.
 */
package ndp.offline_common.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mail with and without attachment, sent to GreenMail's SMTP server on a loopback port.
 */
public class CommonMailHelperTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail greenMail = null;

	@Before
	public void startServer()
	{
		// Port 0 with dynamicPort lets GreenMail pick a free port; newMail reads it back through
		// getSmtp().getPort().
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
	}

	@After
	public void stopServer()
	{
		greenMail.stop();
	}

	private CommonMailHelper newMail(boolean bWithAttachment, String szSubject) throws Exception
	{
		// The constructor flag decides whether attachments are allowed. The header is set before
		// the content.
		CommonMailHelper cmh = new CommonMailHelper(bWithAttachment);
		cmh.setMailHeader("127.0.0.1", greenMail.getSmtp().getPort(), "sender@test.example", "Sender", "recipient@test.example", "Recipient");
		cmh.setMailContent(szSubject, "Body of " + szSubject);
		return cmh;
	}

	@Test
	public void mailsWithAndWithoutAttachmentArrive() throws Exception
	{
		newMail(false, "plain mail").sendMail();

		File file = tmp.newFile("report.txt");
		Files.write(file.toPath(), "attached text".getBytes(StandardCharsets.UTF_8));
		CommonMailHelper cmh = newMail(true, "mail with attachment");
		// The first argument is the name shown in the mail, which differs from the file's own name
		// report.txt.
		cmh.addAttachment("report_name.txt", "a report", file.getPath(), false);
		cmh.sendMail();

		// Waits up to 5 s for both mails; they are expected in send order.
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] msgs = greenMail.getReceivedMessages();
		assertEquals(2, msgs.length);

		assertEquals("plain mail", msgs[0].getSubject());
		assertEquals("Body of plain mail", GreenMailUtil.getBody(msgs[0]).trim());
		assertEquals("sender@test.example", msgs[0].getFrom()[0].toString().replaceAll(".*<|>.*", ""));
		assertEquals("recipient@test.example", msgs[0].getAllRecipients()[0].toString().replaceAll(".*<|>.*", ""));

		assertEquals("mail with attachment", msgs[1].getSubject());
		// The mail with an attachment arrives as multipart: part 0 holds the body text and part 1
		// the attachment.
		MimeMultipart mmp = (MimeMultipart) msgs[1].getContent();
		assertEquals("Body of mail with attachment", String.valueOf(mmp.getBodyPart(0).getContent()).trim());
		assertEquals("report_name.txt", mmp.getBodyPart(1).getFileName());
		assertEquals("attached text", GreenMailUtil.getBody(mmp.getBodyPart(1)).trim());
	}

	@Test
	public void attachmentOnPlainMailAndBadSenderThrow() throws Exception
	{
		try
		{
			// Rejected because the mail was built with false.
			newMail(false, "plain").addAttachment("a.txt", "a", "a.txt", false);
			fail("An attachment on a mail without attachments must throw.");
		}
		catch (CommonMailHelperException e)
		{
			assertEquals("Attachment is not allowed for this type of mail.", e.getMessage());
		}
		try
		{
			// The bad From address is rejected while the header is set, before any send.
			new CommonMailHelper(false).setMailHeader("127.0.0.1", greenMail.getSmtp().getPort(), "not an address@@", "Sender", "recipient@test.example", "Recipient");
			fail("A bad From address must throw.");
		}
		catch (CommonMailHelperException e)
		{
			assertEquals("Set mail header failed.", e.getMessage());
		}
	}
}
