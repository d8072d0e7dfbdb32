/*
 * Checked exception raised when a setting key is absent, and by the property getters for missing,
 * empty, unlisted, out-of-range or unparsable values.
 */
package ndp.offline_common.property;

public class ConfigSettingsException extends Exception
{

	private static final long serialVersionUID = 1L;

	public ConfigSettingsException() {
		super("File not exist.");
	}

	public ConfigSettingsException(String message) {
		super(message);
	}

	public ConfigSettingsException(Throwable cause) {
		super(cause);
	}

	public ConfigSettingsException(String message, Throwable cause) {
		super(message, cause);
	}

}
