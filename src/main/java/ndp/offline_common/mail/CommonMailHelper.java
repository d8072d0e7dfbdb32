package ndp.offline_common.mail;

import java.net.URL;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

/**
 * Wraps one commons-email message. Set the header, then the content, then attachments, then send.
 * The instance is not synchronized.
 */
public class CommonMailHelper
{
	private static Log log = LogFactory.getLog(CommonMailHelper.class);

	private boolean bWithAttachment = false;
	private Email	email			= null;

	public CommonMailHelper(boolean bWithAttachment)
	{
		if (log.isTraceEnabled())
			log.trace("Enter...");

		// Allocate
		this.bWithAttachment = bWithAttachment;
		if (bWithAttachment) {
			// Only a MultiPartEmail can take attachments. addAttachment relies on this to cast the
			// email safely.
			email = new MultiPartEmail();
		}
		else {
			email = new SimpleEmail();
		}

		if (log.isDebugEnabled())
			log.debug("New email " + (bWithAttachment ? "with" : "without") + " attachment.");

		return;
	}

	public void setMailHeader
	(
			String szHostName,
			int nPort,
			String szFromAddress,
			String szFromName,
			String szToAddress,
			String szToName) throws CommonMailHelperException
	{
		try
		{
			// Log input information
			if (log.isDebugEnabled())
			{
				log.debug("----- Mail header -----");
				log.debug("Host name     = " + szHostName);
				// A port of zero or less keeps the library default, and the debug output shows
				// that default.
				log.debug("Port          = " + ((nPort <= 0) ? (email.getSmtpPort()) : (nPort)));
				log.debug("From addrress = " + szFromAddress);
				log.debug("From name     = " + szFromName);
				log.debug("To address    = " + szToAddress);
				log.debug("To name       = " + szToName);
				log.debug("----- Mail header (end) -----");
			}

			// Set header
			email.setHostName(szHostName);
			if (nPort > 0) {
				email.setSmtpPort(nPort);
			}
			email.setFrom(szFromAddress, szFromName);
			// Each call adds another recipient. Repeated calls do not replace the earlier one.
			email.addTo(szToAddress, szToName);
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
				log.error("Set mail header failed. Exception = " + e, e);

			// Every library failure, including a bad address, is wrapped in
			// CommonMailHelperException with the cause attached.
			throw new CommonMailHelperException("Set mail header failed.", e);
		}

		return;
	}

	public void setMailContent(String szSubject, String szMessage) throws CommonMailHelperException
	{
		try
		{
			// Log input information
			if (log.isDebugEnabled())
			{
				log.debug("----- Mail content -----");
				log.debug("Subject = " + szSubject);
			}
			if (log.isTraceEnabled()) {
				log.trace("Message = " + szMessage);
			}
			if (log.isDebugEnabled()) {
				log.debug("----- Mail content (end) -----");
			}

			// Set content
			email.setSubject(szSubject);
			// For a MultiPartEmail the message body becomes a text part. Attachments can be added
			// before or after this call.
			email.setMsg(szMessage);
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
				log.error("Set mail content failed. Exception = " + e, e);

			throw new CommonMailHelperException("Set mail content failed.", e);
		}

		return;
	}

	/**
	 * Add an attachment to the mail you are sending. Each time you will just add an attachment.
	 * You can invoke this method as much as you want.
	 * <br>Note: the mail must have been created with attachment allowed.
	 * @param szName Name of the attachment.
	 * @param szDescription Description.
	 * @param szLocation Location of the attachment.
	 * @param bIsUrl If <i>true</i> then the attachment is at a URL; Otherwise, it may be on local disk.
	 * @throws CommonMailHelperException
	 */
	public void addAttachment
	(
			String szName,
			String szDescription,
			String szLocation,
			boolean bIsUrl) throws CommonMailHelperException
	{
		try
		{
			// Log input info
			if (log.isDebugEnabled())
			{
				log.debug("----- Mail attachment -----");
				log.debug("Name        = " + szName);
				log.debug("Description = " + szDescription);
				log.debug((bIsUrl ? "URL         = " : "File        = ") + szLocation);
				log.debug("----- Mail attachment (end) -----");
			}

			// Check if this mail allows attachment
			if (bWithAttachment == false)
			{
				// Throw CommonMailHelperException
				throw new CommonMailHelperException("Attachment is not allowed for this type of mail.");
			}

			// Add attachment
			EmailAttachment ea = new EmailAttachment();

			// The disposition is ATTACHMENT, so the mail client shows it as a file and not inline.
			ea.setDisposition(EmailAttachment.ATTACHMENT);
			ea.setName(szName);
			ea.setDescription(szDescription);

			// For a URL the location must be a well-formed URL, otherwise MalformedURLException is
			// wrapped below.
			if (bIsUrl)
			{
				// Attachment is located from a URL
				ea.setURL(new URL(szLocation));
			}
			else
			{
				// Attachment may be located from file
				ea.setPath(szLocation);
			}

			// Attach
			((MultiPartEmail) email).attach(ea);
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
				log.error("Add attachment failed. Exception = " + e, e);

			// Re-throw, if target exception
			if (e instanceof CommonMailHelperException) {
				// The "not allowed" exception is rethrown as it is, so its message is not hidden
				// under a generic wrapper.
				throw (CommonMailHelperException) e;
			}

			throw new CommonMailHelperException("Add attachment failed.", e);
		}

		return;
	}
	
	/**
	 * Returns the sent date that the library records. Calling this again sends the same mail
	 * again.
	 */
	public Date sendMail() throws CommonMailHelperException
	{
		Date dtSendResult = null;
		
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("----- Mail send -----");
				log.debug("Host name = " + email.getHostName());
				log.debug("Subject   = " + email.getSubject());
			}

			// Send
			email.send();

			// Sent date, and log
			dtSendResult = email.getSentDate();
			if (log.isDebugEnabled())
			{
				log.debug("Sent date = " + dtSendResult);
				log.debug("----- Mail send (end) -----");
			}
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
				log.error("Send mail failed. Exception = " + e, e);

			throw new CommonMailHelperException("Send mail failed.", e);
		}

		return dtSendResult;
	}

}
