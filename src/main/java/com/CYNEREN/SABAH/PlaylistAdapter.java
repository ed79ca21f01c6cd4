package com.CYNEREN.SABAH;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist screen, one per track, made from the screen's row layout: the title goes
 * into android:id/text1 and the description into android:id/text2 (hidden when empty). The row of
 * the current track is shown selected.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		TextView description = (TextView) row.findViewById(android.R.id.text2);
		if (title != null) {
			title.setText(item.getTitle());
		}
		if (description != null) {
			description.setText(item.getDescription());
			description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		}
		row.setSelected(playlist.isCurrentIndex(position));
		return row;
	}
}
