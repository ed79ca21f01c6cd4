package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the state of its playback: the current track, the play order,
 * the repeat mode and the player state. Indices always count in list order; the play order only
 * decides which index comes next.
 *
 * Rules of the comparisons:
 * - isSameList: the other list has the same id and the same tracks (type and uri) in the same
 *   list order. Titles and playback state do not count.
 * - isSameOrder: the lists are the same list and play in the same order: both sequential, or both
 *   shuffled into the same sequence.
 * - equalsPlaylist: the other is this object, or the same list in the same order with the same
 *   current index.
 * Comparisons use keys that each playlist builds once from its tracks; prepareComparison drops
 * the kept keys, so that the comparisons that follow build them anew.
 *
 * Rules of shuffle: it draws a new random sequence of all tracks in which the current track, if
 * any, comes first, so each other track plays once before any repeats.
 */
public class Playlist {
	private static volatile int comparisonGeneration;
	private static final Random random = new Random();

	final String id;
	final String name;
	final String description;
	final String category;
	final List<AudioItem> tracks;
	final Options options;
	private int currentIndex = -1;
	private int[] shuffleOrder;
	private PlayerState playerState = PlayerState.Stopped;
	private String keys;
	private int keysGeneration = -1;

	/**
	 * What a playlist keeps besides its tracks and texts: the asset folder, the expand mode, the
	 * play order, the repeat mode, the artwork and the class name of the screen that owns it.
	 */
	static final class Options {
		String folder = "";
		ExpandMode expandMode = ExpandMode.AUTOMATIC;
		PlayOrder playOrder = PlayOrder.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		String artwork = "";
		String ownerClassName = "";

		Options copy() {
			Options o = new Options();
			o.folder = folder;
			o.expandMode = expandMode;
			o.playOrder = playOrder;
			o.repeatMode = repeatMode;
			o.artwork = artwork;
			o.ownerClassName = ownerClassName;
			return o;
		}
	}

	Playlist(String id, String name, String description, String category, List<AudioItem> tracks, Options options) {
		this.id = id != null ? id : "";
		this.name = name != null ? name : "";
		this.description = description != null ? description : "";
		this.category = category != null ? category : "";
		this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
		this.options = options != null ? options.copy() : new Options();
		if (this.options.playOrder == PlayOrder.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * True when a screen's arrays hold a track of an expandable type with an address to expand.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.parse(types[i]).isExpandable() && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	public static void prepareComparison() {
		comparisonGeneration++;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public String getFolder() {
		return options.folder;
	}

	Options getOptions() {
		return options.copy();
	}

	public List<AudioItem> getTracks() {
		return tracks;
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * The track at a list index, or null for an index outside the list.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Makes a valid index current; any other index leaves no track current (-1).
	 */
	public synchronized void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public synchronized boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	public synchronized AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * The list index of the first track that is the same as item (AudioItem.isSame), or -1.
	 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.isSame(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public synchronized PlayOrder getPlayOrder() {
		return options.playOrder;
	}

	/**
	 * Switching to SHUFFLE draws a shuffled sequence only when none is held; SEQUENTIAL drops it.
	 * Callers that want a new sequence call shuffle.
	 */
	public synchronized void setPlayOrder(PlayOrder playOrder) {
		options.playOrder = playOrder;
		if (playOrder == PlayOrder.SHUFFLE) {
			if (shuffleOrder == null) {
				shuffle();
			}
		} else {
			shuffleOrder = null;
		}
	}

	public synchronized RepeatMode getRepeatMode() {
		return options.repeatMode;
	}

	public synchronized void setRepeatMode(RepeatMode repeatMode) {
		options.repeatMode = repeatMode;
	}

	public synchronized PlayerState getPlayerState() {
		return playerState;
	}

	public synchronized void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	public synchronized void shuffle() {
		int n = tracks.size();
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		if (currentIndex >= 0) {
			for (int i = 0; i < n; i++) {
				if (order[i] == currentIndex) {
					order[i] = order[0];
					order[0] = currentIndex;
					break;
				}
			}
		}
		shuffleOrder = order;
	}

	/**
	 * Moves to the next track in play order. With ONE_TRACK, a track that ended (any reason but
	 * MANUAL) plays again. After the last track, ALL_TRACKS starts over at the first, and OFF
	 * leaves no track current. With no current track, the first in play order becomes current.
	 * Returns true when a track is current afterwards.
	 */
	public synchronized boolean advance(AdvanceReason reason) {
		if (tracks.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		if (currentIndex >= 0 && options.repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL) {
			return true;
		}
		int position = currentIndex < 0 ? -1 : positionOf(currentIndex);
		position++;
		if (position >= tracks.size()) {
			if (options.repeatMode != RepeatMode.ALL_TRACKS) {
				currentIndex = -1;
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order. Before the first track, ALL_TRACKS goes on to
	 * the last; otherwise the first stays current.
	 */
	public synchronized boolean previous() {
		if (tracks.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		int position = currentIndex < 0 ? 0 : positionOf(currentIndex) - 1;
		if (position < 0) {
			position = options.repeatMode == RepeatMode.ALL_TRACKS ? tracks.size() - 1 : 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	private int positionOf(int index) {
		if (shuffleOrder != null && options.playOrder == PlayOrder.SHUFFLE) {
			for (int i = 0; i < shuffleOrder.length; i++) {
				if (shuffleOrder[i] == index) {
					return i;
				}
			}
		}
		return index;
	}

	private int indexAt(int position) {
		if (shuffleOrder != null && options.playOrder == PlayOrder.SHUFFLE) {
			return shuffleOrder[position];
		}
		return position;
	}

	private synchronized String keys() {
		if (keys == null || keysGeneration != comparisonGeneration) {
			StringBuilder sb = new StringBuilder(id).append('\n');
			for (AudioItem item : tracks) {
				sb.append(item.getType().name()).append(':').append(item.getUri()).append('\n');
			}
			keys = sb.toString();
			keysGeneration = comparisonGeneration;
		}
		return keys;
	}

	public boolean isSameList(Playlist other) {
		return other != null && (other == this || keys().equals(other.keys()));
	}

	public boolean isSameOrder(Playlist other) {
		if (!isSameList(other)) {
			return false;
		}
		if (other == this) {
			return true;
		}
		int[] mine = shuffleSequence();
		int[] theirs = other.shuffleSequence();
		return mine == null ? theirs == null : theirs != null && java.util.Arrays.equals(mine, theirs);
	}

	private synchronized int[] shuffleSequence() {
		return options.playOrder == PlayOrder.SHUFFLE ? shuffleOrder : null;
	}

	public boolean equalsPlaylist(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Playlist)) {
			return false;
		}
		Playlist p = (Playlist) other;
		return isSameOrder(p) && getCurrentIndex() == p.getCurrentIndex();
	}

	int[] getShuffleOrder() {
		return shuffleOrder;
	}

	synchronized void restoreState(int index, int[] order) {
		currentIndex = isValidIndex(index) ? index : -1;
		if (order != null && order.length == tracks.size() && options.playOrder == PlayOrder.SHUFFLE) {
			shuffleOrder = order;
		}
	}
}
