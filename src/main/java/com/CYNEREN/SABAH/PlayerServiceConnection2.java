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
		Audio140654.updateSeekBarState();
		
		// When paused, the label is set from the seek bar, since progress updates only repost
		// while playing.
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.setCurrentTimeFromSeekbar();
		
		if ((activity.playlist != null) && (activity.audioService != null))
		{
			Playlist svcList = activity.audioService.getPlaylist();
			
			// A missing or empty service playlist takes the activity's list and the last saved
			// index.
			if ((svcList == null) || (svcList.size() == 0))
			{
				//just set service list
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlaylistIndex(Audio140654.getLastPlaylistIndex());
			}
			
			else if (activity.playlist.differsFrom(svcList))
			{
				// When the lists differ, the service's list wins and the adapter is pointed at it.
				activity.playlist = svcList;
				
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlaylistIndex(Audio140654.getLastPlaylistIndex());
				Audio140654.getLastPlaylistIndex();
				
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				
				if (adapter != null)
					adapter.setPlaylist(svcList);
			}
			
			Audio140654.getLastPlaylistIndex();
			
			// A pending refresh rebuilds the list after the playlist is settled above.
			if (activity.needsListRefresh)
			{
				activity.clearList();
				activity.fillList();
			}
		}

		// Buttons are enabled even when the activity has no playlist.
		activity.enableManagePlaylistButtons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
