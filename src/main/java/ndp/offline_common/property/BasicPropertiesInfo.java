package ndp.offline_common.property;

/**
 * Base for the snapshot of local property values. Callers fill their own subclass of it and set it
 * as BasicLocalProperties.bpi, which hands out clones of it.
 */
public class BasicPropertiesInfo implements Cloneable
{
	@Override
	public Object clone()
	{
		try
		{
			// Object.clone is shallow: object fields of a subclass are shared between the copy and
			// the snapshot.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// If here, this shall never happen.
			//
			throw new InternalError(e.toString());
		}
	}
}
