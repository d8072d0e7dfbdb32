/*
 * Checked exception that CommonMailHelper throws when setting the header, content or an
 * attachment, or sending, fails, usually wrapping the underlying cause.
 */
package ndp.offline_common.mail;

public class CommonMailHelperException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public CommonMailHelperException()
	{
		super("Common mail helper failed.");
	}

	public CommonMailHelperException(String message)
	{
		super(message);
	}

	public CommonMailHelperException(Throwable cause)
	{
		super(cause);
	}

	public CommonMailHelperException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
