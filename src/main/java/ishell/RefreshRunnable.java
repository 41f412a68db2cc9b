package ishell;

/**
 * Wraps target.updateIfDue() as a Runnable.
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
		this.target.updateIfDue();
	}
}
