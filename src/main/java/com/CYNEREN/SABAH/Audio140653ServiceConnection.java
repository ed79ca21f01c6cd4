package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio140653 to AudioService. On connect the controls follow the service, and the service
 * gets this screen's playlist when it holds none of its own.
 */
final class Audio140653ServiceConnection implements ServiceConnection
{
	final Audio140653 activity;

	Audio140653ServiceConnection(Audio140653 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceConnected = true;
		activity.updateProgress();

		// A service found paused makes the time blink, as the PAUSED broadcast would.
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startTimeBlink();

		if (activity.playlist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// A null or empty service playlist takes this screen's. When the service already
			// holds this playlist, its copy (with its current track) is shown here.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);
			}
			else if (activity.playlist.isSameList(servicePlaylist))
			{
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
