/*
 * Runnable that calls toggleRecording on the given range check plugin each time it runs.
 */
package ishell;

final class SerialDisconnectTask implements Runnable
{ 
    SerialDisconnectTask(NanotronRangeCheckPlugin serial)
    {
        this.serial = serial;
    }
    
    private NanotronRangeCheckPlugin serial = null;
    
    @Override
    public final void run() 
    {
        this.serial.toggleRecording();        
    }
}
