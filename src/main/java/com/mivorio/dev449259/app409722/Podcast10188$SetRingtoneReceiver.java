/*
 * Receives the two results of the ringtone-setting service, success and error, for the podcast
 * list screen; both actions are matched, but neither branch changes anything.
 */
package com.mivorio.dev449259.app409722;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10188$SetRingtoneReceiver extends BroadcastReceiver {
	
	/**
	 * The activity the receiver was built for; no branch uses it.
	 */
	final Podcast10188 podcast;

    public Podcast10188$SetRingtoneReceiver(Podcast10188 podcastListActivity) 
    {
        super();
        this.podcast = podcastListActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

    	if ("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	} else if ("com.mivorio.dev449259.app409722.SetRingtoneService.ERROR".equals(action)) {
    	}
	}

}
