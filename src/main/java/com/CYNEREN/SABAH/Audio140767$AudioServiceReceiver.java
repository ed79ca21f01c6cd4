/*
 * Updates the playlist screen from the audio service's broadcasts about playback state, seek
 * position, now-playing text and errors. Every action is ignored unless the service is playing the
 * same list the screen shows, so broadcasts about another playlist never touch these controls. It
 * writes straight into the activity's package-visible fields and helpers, and it redraws the list
 * after each state change.
 */
package com.CYNEREN.SABAH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio140767$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio140767 activity;
    
    /**
     * Keeps the activity whose views and service reference every callback reads; the activity
     * creates and registers this receiver in onStart and unregisters it in onStop.
     */
    public Audio140767$AudioServiceReceiver(final Audio140767 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This gate is false when the service is unbound, when no playlist is loaded, or when the
        // service holds a different list.
        if (this.activity.isPlayingCurrentPlaylist()) {
            if ("com.CYNEREN.SABAH.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
                intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlayerState constant name; a missing or unknown name
                // makes valueOf throw.
                switch (PlayerState.valueOf(state)) {
                    case Stopped: {
                        // The seek bar field may be null, for example after onStop, so it is
                        // looked up again before being reset to zero.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.stop();
                        }
                        if (this.activity.currentTimeView != null) {
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text, so
                        // that message survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    // While a track is preparing, the title comes from the service and the pause
                    // button shows even though no position exists yet; progress resets to 0:00.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.stop();
                        }
                        if (this.activity.currentTimeView != null) {
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.stop();
                        }
                        if (this.activity.currentTimeView != null) {
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused is the only case that starts the ticker; the play button is shown
                    // again.
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Rows are redrawn after every state change, including states the switch ignores.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED".equals(action)) {
                // A position is applied only once a seek bar exists, and the same value drives
                // both the thumb and the formatted current-time text.
                if (this.activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                }
            }
            else if ("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is stopped and the title is not already the no-track string,
                // as in the Stopped case above.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlaying);
                // The share provider's intent is rebuilt because it embeds the now-playing text.
                this.activity.refreshShareIntent();
            }
            else if (!"com.CYNEREN.SABAH.broadcast.TRACK_CHANGED".equals(action) && "com.CYNEREN.SABAH.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED takes no branch, so only ERROR reaches here; a null message leaves
                // the title unchanged.
                final String errorMessage = intent.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
