/*
 * Polls an input stream every 50 milliseconds and, while bytes are waiting, calls the transport's
 * startReader, which is expected to consume them. The loop ends only when the thread is
 * interrupted or the transport reports it is disconnected.
 */
package ishell;

import ishell.util.Logging;
import ishell.util.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;

public class DataAvailableThread extends Thread 
        implements Runnable
{
    private static Category log = Logging.get(DataAvailableThread.class);
    private SocketTransport receiver = null;
    private InputStream input = null;

    public DataAvailableThread(SocketTransport receiver, InputStream input)
    {
        this.input = input;
        this.receiver = receiver;
    }

    @Override
    public void run() 
    {
        log.debug("Running new DataAvailableCallback thread");
        while (!this.isInterrupted() && this.receiver.isConnected())
        {
            try 
            {
                // If startReader leaves the bytes unread, this inner loop keeps calling it.
                while (this.input.available() > 0)
                {
                    this.receiver.startReader();
                }
                
                Tools.sleep(50);
            }
            catch (IOException exc)
            {
                // The error is logged and polling carries on.
                log.fatal("Error while receiving data: " + exc, exc);
            }
        }

        log.debug("Exiting DataAvailableCallback");
    }
}
