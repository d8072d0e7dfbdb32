package ndp.offline_common.property;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for local property holders. State is static, so every instance and subclass shares one file
 * name and one snapshot.
 */
public class BasicLocalProperties
{
	public static Log		log				= LogFactory.getLog(BasicLocalProperties.class);
	/**
	 * This lock guards szPropertyFileName and bpi.
	 */
	public static Object	objSyn			= new Object();
	public static String	szPropertyFileName		= null;
	public static BasicPropertiesInfo	bpi				= null;

	public void setPropertyFileName(String szPropertyFileName)
	{
		synchronized (objSyn)
		{
			// Null is ignored, so the previous file name stays in place.
			if (szPropertyFileName != null)
				BasicLocalProperties.szPropertyFileName = szPropertyFileName;

			// Log
			if (log.isInfoEnabled()) {
				log.info("Property file name = " + BasicLocalProperties.szPropertyFileName);
			}
		}

		return;
	}

	/**
	 * This read is not under objSyn, so it may briefly see an older name.
	 */
	public String getPropertyFileName() {
		return szPropertyFileName;
	}

	/**
	 * Get a cloned property object for thread safe purpose during query process.
	 * 
	 * @return Cloned copy of properties.
	 */
	public static BasicPropertiesInfo getBasicPropertiesInfo()
	{
		BasicPropertiesInfo bpi = null;

		synchronized (objSyn) {
			// Throws NullPointerException if bpi has not been set, for example by
			// loadPropertiesInfo.
			bpi = (BasicPropertiesInfo) BasicLocalProperties.bpi.clone();
		}

		return bpi;
	}

	public void loadPropertiesInfo() throws Exception {
		// Sub-class shall override
	}

	public static String getPropertyString
	(
			ConfigSettings cs,
			String szSettingName,
			boolean bRequired,
			boolean bNotEmpty,
			String szDefaultValue,
			String[] szaSettingValueLimit,
			boolean bCaseInsensitiveForLimit) throws ConfigSettingsException
	{
		// A missing non-required setting returns szDefaultValue untrimmed, and the empty and limit
		// checks still apply to it. A null default skips those checks.
		String szSettingValue = szDefaultValue;

		// Load property
		try
		{
			// Note: property will be trimed.
			szSettingValue = cs.getSettingValue(szSettingName).trim();
		}
		catch (ConfigSettingsException e)
		{
			if (bRequired) {
				throw new ConfigSettingsException(szSettingName + " is not found.");
			}
		}

		// Not-empty check
		if (szSettingValue != null)
		{
			// For example, with limit {"A","B"} and case-insensitive matching, "a" passes and "c"
			// throws.
			if (bNotEmpty && (szSettingValue.length() == 0)) {
				throw new ConfigSettingsException(szSettingName + " is empty.");
			}

			// Setting value constraint
			if (szaSettingValueLimit != null)
			{
				// Check constraint
				boolean bFound = false;
				for (int nIdx = 0; nIdx < szaSettingValueLimit.length; ++nIdx)
				{
					if (bCaseInsensitiveForLimit)
					{
						if (szSettingValue.equalsIgnoreCase(szaSettingValueLimit[nIdx]))
						{
							bFound = true;
							break;
						}
					}
					else
					{
						if (szSettingValue.equals(szaSettingValueLimit[nIdx]))
						{
							bFound = true;
							break;
						}
					}
				}
				if (bFound == false)
				{
					throw new ConfigSettingsException
						(
								szSettingName + " = " + szSettingValue + ", not matched any of " +
										Arrays.toString(szaSettingValueLimit) + "."
								);
				}
			}
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug(szSettingName + " = " + szSettingValue);
		}

		return szSettingValue;
	}

	public static int getPropertyInt
	(
			ConfigSettings cs,
			String szSettingName,
			boolean bRequired,
			int nDefaultValue,
			int nSettingMinValueLimit,
			int nSettingMaxValueLimit) throws ConfigSettingsException
	{
		String szSettingValue = null;
		int nSettingValue = nDefaultValue;

		// Load property
		try
		{
			// Note: property will be trimed.
			szSettingValue = cs.getSettingValue(szSettingName).trim();
			// The value is parsed after trimming. " 42 " gives 42, while "4.2" or an empty value
			// throws an invalid format error.
			nSettingValue = Integer.parseInt(szSettingValue);
		}
		catch (ConfigSettingsException e)
		{
			if (bRequired) {
				throw new ConfigSettingsException(szSettingName + " is not found.");
			}
		}
		catch (NumberFormatException e) {
			throw new ConfigSettingsException(szSettingName + " = " + szSettingValue + ", invalid number format.");
		}

		// Validate value
		if ((nSettingMinValueLimit != Integer.MIN_VALUE) && (nSettingValue < nSettingMinValueLimit)) {
			throw new ConfigSettingsException
				(
						szSettingName + " = " + nSettingValue +
						", less than minimum " + nSettingMinValueLimit + "."
				);
		}

		if ((nSettingMaxValueLimit != Integer.MAX_VALUE) && (nSettingValue > nSettingMaxValueLimit)) {
			throw new ConfigSettingsException
				(
						szSettingName + " = " + nSettingValue +
						", larger than maximum " + nSettingMaxValueLimit + "."
				);
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug(szSettingName + " = " + nSettingValue);
		}

		return nSettingValue;
	}

	public static long getPropertyLong
	(
			ConfigSettings cs,
			String szSettingName,
			boolean bRequired,
			long lDefaultValue,
			long lSettingMinValueLimit,
			long lSettingMaxValueLimit) throws ConfigSettingsException
	{
		String szSettingValue = null;
		long lSettingValue = lDefaultValue;

		// Load property
		try
		{
			// Note: property will be trimed.
			szSettingValue = cs.getSettingValue(szSettingName).trim();
			// Same rules as getPropertyInt, but for long values and bounds.
			lSettingValue = Long.parseLong(szSettingValue);
		}
		catch (ConfigSettingsException e)
		{
			if (bRequired) {
				throw new ConfigSettingsException(szSettingName + " is not found.");
			}
		}
		catch (NumberFormatException e) {
			throw new ConfigSettingsException(szSettingName + " = " + szSettingValue + ", invalid number format.");
		}

		// Validate value
		if ((lSettingMinValueLimit != Long.MIN_VALUE) && (lSettingValue < lSettingMinValueLimit)) {
			throw new ConfigSettingsException
				(
						szSettingName + " = " + lSettingValue +
						", less than minimum " + lSettingMinValueLimit + "."
				);
		}

		if ((lSettingMaxValueLimit != Long.MAX_VALUE) && (lSettingValue > lSettingMaxValueLimit)) {
			throw new ConfigSettingsException
				(
						szSettingName + " = " + lSettingValue +
						", larger than maximum " + lSettingMaxValueLimit + "."
				);
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug(szSettingName + " = " + lSettingValue);
		}

		return lSettingValue;
	}

	/**
	 * bRequired = true:
	 * <ul>
	 * <li><b>bDefaultValue is ignored.</b></li>
	 * <li>When the property is not found, then an exception will be thrown.</li>
	 * <li>When the property is found but parsing exception occurred, then an exception will be thrown.</li>
	 * </ul>
	 * bRequired = false:
	 * <ul>
	 * <li>When the property is not found, then bDefaultValue will be return.</li>
	 * <li>When the property is found but parsing exception occurred, then an exception will be thrown.</li>
	 * </ul>
	 * Behavior is the same in term of [bRequired, bDefaultValue, property existence]
	 * for [getPropertyString, getPropertyInt, getPropertyLong, getPropertyBoolean]
	 * 
	 * @param cs
	 * @param szSettingName
	 * @param bRequired
	 * @param bDefaultValue
	 * @return
	 * @throws ConfigSettingsException
	 */
	public static boolean getPropertyBoolean
	(
			ConfigSettings cs,
			String szSettingName,
			boolean bRequired,
			boolean bDefaultValue) throws ConfigSettingsException
	{
		String szSettingValue = null;
		boolean bSettingValue = bDefaultValue;

		// Load property
		try
		{
			// Note: property will be trimed.
			szSettingValue = cs.getSettingValue(szSettingName).trim();
			// Accepts true, y, false and n in any case. Values such as "yes" or "1" are rejected.
			if (szSettingValue.equalsIgnoreCase("true") || szSettingValue.equalsIgnoreCase("y")) {
				bSettingValue = true;
			}
			else if (szSettingValue.equalsIgnoreCase("false") || szSettingValue.equalsIgnoreCase("n")) {
				bSettingValue = false;
			}
			else {
				// Incorrect format, throw an exception
				throw new Exception();
			}
		}
		catch (ConfigSettingsException e)
		{
			if (bRequired) {
				throw new ConfigSettingsException(szSettingName + " is not found.");
			}
		}
		catch (Exception e) {
			throw new ConfigSettingsException
				(szSettingName + " = " + szSettingValue + ", invalid boolean format, expect [true, false, y, n] case-insensitive.");
		}

		// Log
		if (log.isDebugEnabled()) {
			log.debug(szSettingName + " = " + bSettingValue);
		}

		return bSettingValue;
	}

}
