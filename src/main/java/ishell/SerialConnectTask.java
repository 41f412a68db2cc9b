/*
 * Runnable that calls refreshTable on the given range check plugin each time it runs.
 */
package ishell;

final class SerialConnectTask implements Runnable
{
    SerialConnectTask(NanotronRangeCheckPlugin serial)
    {
        this.serial = serial;
    }
    
    private NanotronRangeCheckPlugin serial = null;
    
    @Override
    public final void run() 
    {
        this.serial.refreshTable();
    }
}
