package ndp.offline_common.thread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listen a socket port. Recieve a string as quit command.<br>
 * 
 */
public class QuitListeningThread
		extends
			Thread
{
	private static Log			log					= LogFactory.getLog(QuitListeningThread.class);

	private QuitFlagObject		qfo					= null;
	private int					iQuitPort			= -1;
	private String				szQuitMessage		= null;

	private ServerSocket		svrSock				= null;
	private Socket				clientSock			= null;
	private BufferedReader		bufReader			= null;

	public QuitListeningThread(QuitFlagObject qfo, int iQuitPort, String szQuitMessage)
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		this.qfo = qfo;
		this.iQuitPort = iQuitPort;
		this.szQuitMessage = szQuitMessage;

		// Set as Daemon thread.
		setDaemon(true);
	}

	private void cleanClientStreams()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		try
		{
			if (bufReader != null)
			{
				bufReader.close();
				bufReader = null;
			}

			if (clientSock != null)
			{
				clientSock.close();
				clientSock = null;
			}
		}
		catch (Exception e)
		{
			/*
			 * Ignore exception.
			 */
			if (log.isTraceEnabled())
			{
				log.trace("Clean client streams failed. Ignored exception = " + e, e);
			}
		}
	}

	private void cleanServerStreams()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		try
		{
			if (svrSock != null)
			{
				svrSock.close();
				svrSock = null;
			}
		}
		catch (Exception e)
		{
			/*
			 * Ignore exception.
			 */
			if (log.isTraceEnabled())
			{
				log.trace("Clean server streams failed. Ignored exception = " + e, e);
			}
		}
	}

	/**
	 * Start a server socket and accept clients until the quit message is
	 * received or quit is requested elsewhere.
	 */
	@Override
	public void run()
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		// One second is both the accept timeout and the per-client read timeout. It bounds how
		// long a quit set elsewhere goes unnoticed.
		int iTimeSplit_in_Millis = 1 * 1000; // 1 seconds.
		String szRcvMessage = null;

		try
		{
			/*
			 * Open server socket on the loopback address, so only this host can request quit.
			 */
			svrSock = new ServerSocket(iQuitPort, 0, InetAddress.getLoopbackAddress());

			/*
			 * Set time split. For accepting a client socket.
			 */
			svrSock.setSoTimeout(iTimeSplit_in_Millis);

			if (log.isInfoEnabled())
			{
				log.info("Start listening port " + iQuitPort + " with time slice " + iTimeSplit_in_Millis + " milliseconds...");
			}

			do
			{
				try
				{
					// Times out after one time split with SocketTimeoutException, which is caught
					// below so the loop re-checks the flag.
					clientSock = svrSock.accept();
					if (log.isInfoEnabled())
					{
						log.info("Receive message from IP " + clientSock.getInetAddress().toString());
					}

					// A client that sends no line is dropped after one time split.
					clientSock.setSoTimeout(iTimeSplit_in_Millis);
					bufReader = new BufferedReader(new InputStreamReader(clientSock.getInputStream()));
					// Only the first line is read. It is null when the client closes without
					// sending anything.
					szRcvMessage = bufReader.readLine();
					if (log.isInfoEnabled())
					{
						log.info("Receive message = " + szRcvMessage);
					}

					if (szRcvMessage != null)
					{
						// This is a prefix match after trimming. With quit message "quit", the
						// lines "  quit now" and "quitting" both request quit. A null quit message
						// throws here, and the exception is logged below.
						if (szRcvMessage.trim().startsWith(szQuitMessage))
						{
							if (log.isInfoEnabled())
							{
								log.info("Request to quit application.");
							}
							qfo.setRequestQuit(true);
							// This leaves the do-while directly. The finally block still closes
							// the client.
							break;
						}
					}

				}
				catch (SocketTimeoutException ste)
				{
					// It's OK. Try again.
				}
				catch (Exception e)
				{
					/*
					 * Ignore exception.
					 */
					if (log.isErrorEnabled())
					{
						log.error("Client socket failed. Ignored exception = " + e, e);
					}
				}
				finally
				{
					szRcvMessage = null;
					// Runs after every accept attempt, timeouts included, so each client gets
					// exactly one line read before being closed.
					cleanClientStreams();
				}

			}
			while (qfo.isRequestQuit() == false);
		}
		catch (Exception e)
		{
			/*
			 * Ignore exception.
			 */
			if (log.isErrorEnabled())
			{
				// Reached when the port can't be bound or the timeout can't be set. Setting the
				// flag makes the whole application quit rather than run without a quit port.
				log.error("Create server socket failed. Ignored exception = " + e, e);
			}

			/*
			 * Prepare to quit the application directly due to server socket
			 * failure.
			 */
			qfo.setRequestQuit(true);
		}
		finally
		{
			// The server socket is closed on every exit path, which frees the port.
			cleanServerStreams();
		}

		if (log.isTraceEnabled())
		{
			log.trace("Leave...");
		}

	}

	/**
	 * Help utility for sending quiting message.
	 * 
	 * @param szHost
	 *            server name or IP
	 * @param iPort
	 *            exposed listening port
	 * @param szMessage
	 *            quiting message requested by the application
	 * @throws Exception
	 */

	public static void sendQuitMessage(String szHost, int iPort, String szMessage) throws Exception
	{
		if (log.isTraceEnabled())
		{
			log.trace("Enter...");
		}

		Socket sock = null;
		BufferedWriter bfWriter = null;

		try
		{
			// The listener reads with readLine, so the line end is required. "quit" is sent as
			// "quit\r\n".
			String szNewMessage = szMessage + "\r\n";

			if (log.isInfoEnabled())
			{
				log.info("Host = " + szHost);
				log.info("Port = " + iPort);
				log.info("Message = " + szNewMessage);
			}

			// The listener binds only to the loopback address, so szHost must address this host's
			// loopback interface.
			sock = new Socket(szHost, iPort);
			bfWriter = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			bfWriter.write(szNewMessage);
		}
		catch (Exception e)
		{
			if (log.isErrorEnabled())
			{
				log.error("Client socket failed. Exception = " + e, e);
			}

			// The exception is rethrown so the caller sees the failure. The finally block below
			// still closes what was opened.
			throw e;
		}
		finally
		{
			try
			{
				if (bfWriter != null)
				{
					// The message sits in the writer's buffer until this close flushes it. The
					// writer must close before the socket, or nothing is sent.
					bfWriter.close();
					bfWriter = null;
				}

				if (sock != null)
				{
					sock.close();
					sock = null;
				}

				if (log.isInfoEnabled())
				{
					log.info("Clean client socket.");
				}
			}
			catch (Exception e)
			{
				/*
				 * Ignore this exception. Just print it.
				 */
				if (log.isErrorEnabled())
				{
					log.error("Clean client socket failed. Ignored exception = " + e, e);
				}
			}
		}
	}

}
