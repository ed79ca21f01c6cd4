package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection
{
	final Audio140654 activity;
	
	PlayerServiceConnection2(Audio140654 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		
		// When paused, the time label blinks, since progress updates only repost while playing.
		if (activity.audioService.getState() == PlayerState.Paused)
			Audio140654.startTimeBlinking(activity);
		
		if ((activity.playlist != null) && (activity.audioService != null))
		{
			Playlist svcList = activity.audioService.getPlaylist();
			
			// A missing or empty service playlist takes the activity's list.
			if ((svcList == null) || (svcList.size() == 0))
			{
				//just set service list
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);
			}
			
			else if (activity.playlist.isSameList(svcList))
			{
				// When the service holds this same playlist, its copy wins and the adapter is pointed at it.
				activity.playlist = svcList;
				
				activity.audioService.refresh();
				activity.audioService.setAutoResume(false);
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				
				if (adapter != null)
					adapter.setPlaylist(svcList);
			}
			
			// A pending autoplay starts the first track once the playlist is settled above.
			if (activity.needsListRefresh)
			{
				Audio140654.playFirstTrack(activity);
				Audio140654.clearNeedsListRefresh(activity);
			}
		}

		// The rows' cache states are synced even when the activity has no playlist.
		Audio140654.startCacheSync(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
