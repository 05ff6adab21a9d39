package com.telbero.android.view;

/**
 * Runs the top page's refresh (RefreshCallback) on its own thread.
 */
final class ActivityUpdateThread extends Thread
{
	private TelberoActivity activity;
	
	ActivityUpdateThread(TelberoActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		TelberoActivity.refreshTopActivity(this.activity);
	}
}
