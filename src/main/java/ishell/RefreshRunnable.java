/*
 * Runnable whose run passes the TruckPanel given at construction to the static
 * TruckPanel.updateStatus.
 */
package ishell;

/**
 * Wraps TruckPanel.updateStatus(target) as a Runnable.
 */
final class RefreshRunnable implements Runnable
{
	private TruckPanel target;

	RefreshRunnable(TruckPanel target)
	{
		this.target = target;
	}
	
	@Override
	public final void run()
	{
		TruckPanel.updateStatus(this.target);
	}
}
