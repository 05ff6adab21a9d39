package com.telbero.android.view;

/**
 * Runs the activity callback's update on its own thread.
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
		this.activity.callback.update();
	}
}
