package com.telbero.android.view.dialog;

import android.os.CountDownTimer;

/**
 * Timer, nach dessen Ablauf der Progressdialog geoeffnet wird.
 * 
 */
final class ProgressTimer extends CountDownTimer {
	private ProgressDialog2 owner;
	
	/**
	 * Konstruktor, welchem die Instanz der ProgressDialog-Klasse uebergeben
	 * wird, welche ihn erzeugt. Nach Ablauf des Timers wird der Dialog geoeffnet.	 
	 * 
	 * @param msToRun Wartezeit bis zum Oeffnen des Dialogs
	 * @param cycleTime unwichtig
	 */
    ProgressTimer(
	    final ProgressDialog2 parent,
	    final long msToRun,
	    final long cycleTime
	) {
		super(msToRun, cycleTime);
		
		this.owner = parent;
	}

	@Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
    	// Shows the progress dialog only if the activity is still alive; otherwise the owner is
    	// finished instead of showing a window on a finishing activity.
    	if(!owner.activity.isFinishing())
    	{
    		String msg = owner.toString() + " Timer abgelaufen ==> zeige Progressdialog";
    		owner.showProgress();
    	}
    	else
    	{
    		String msg = owner.toString() + " Timer abgelaufen ==> Activity bereits beendet";
    		owner.finish(false);
    	}
    }
}
