package ndp.offline_common.thread;

/**
 * Encapsulate a boolean flag 'bRequestQuit'. It's used for quitting.<br>
 * 
 */
public class QuitFlagObject
{
	/**
	 * Read and written only under this object's monitor, so a value set by one thread is seen by
	 * the others.
	 */
	private boolean	bRequestQuit	= false;

	public boolean isRequestQuit()
	{
		synchronized (this)
		{
			return bRequestQuit;
		}
	}

	public void setRequestQuit(boolean bRequestQuit)
	{
		synchronized (this)
		{
			this.bRequestQuit = bRequestQuit;
		}
	}

}
