/*
 * Handles the binding of Audio140657 to the audio service. On connect it stores the service, marks
 * it bound and refreshes the controls. It then reconciles the activity's playlist with the
 * service's, starts a pending auto-play and ends with finishServiceSetup. On disconnect only the
 * bound flag is cleared, and the audioService reference is left in place.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
final Audio140657 owner;
AudioServiceConnection22(Audio140657 owner) {this.owner = owner;}
public final void onServiceConnected(ComponentName component, IBinder binder) {
        // The cast expects the binder to be a ServiceBinder, and any other binder throws
        // ClassCastException here.
        owner.audioService                                               = (AudioService)((ServiceBinder) binder).getService( );
        owner.serviceBound = true;
        owner.updatePlaybackControls( );
        Audio140657.isPlaybackLogEnabled( );
        // A service found paused on connect makes the time blink, as the PAUSED broadcast would.
        if (owner.audioService.getState( )==PlayerState.Paused) {
                Audio140657.startTimeBlink(owner);
            }
        if (owner.playlist!=null&&owner.audioService!=null) {
                Playlist servicePlaylist                                         = owner.audioService.getPlaylist( );
                // When the service has no playlist or an empty one, the activity's playlist is
                // handed to it.
                if (servicePlaylist==null||servicePlaylist.size( )==0) {
                        owner.audioService.setPlaylist(owner.playlist);
                        owner.audioService.refresh( );
                        // The auto-resume setting is the value returned by isCacheLogEnabled.
                        owner.audioService.setAutoResume(Audio140657.isCacheLogEnabled( ));
                    } else if (owner.playlist.isSameList(servicePlaylist)) {
                        owner.playlist                                     = servicePlaylist;
                        owner.audioService.refresh( );
                        owner.audioService.setAutoResume(Audio140657.isCacheLogEnabled( ));
                        Audio140657.isCacheLogEnabled( );
                        PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter( );
                        if (adapter!=null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                    }
                Audio140657.isCacheLogEnabled( );
                // Track 0 is played and the flag cleared only while an auto-play is pending.
                if (owner.autoPlayPending) {
                        Audio140657.playFirstTrack(owner);
                        Audio140657.clearPendingAutoPlay(owner);
                    }
            }
        // Setup finishes whether or not a playlist was reconciled.
        Audio140657.finishServiceSetup(owner);
    }
public final void onServiceDisconnected(ComponentName component) {
        owner.serviceBound = false;
    }
}
