package com.CYNEREN.SABAH;

import android.app.Activity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * A job run on every screen the launcher lists: the screen is opened as the launcher opens it,
 * and driven through its views and menus as a person would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class ScreenJob {
	@Parameters(name = "{0}")
	public static List<Object[]> screens() throws Exception {
		return Host.screens();
	}

	final String screen;
	Host host;
	Activity activity;
	ListView list;

	ScreenJob(String screen) {
		this.screen = screen;
	}

	@Before
	public void open() throws Exception {
		host = new Host();
		activity = host.open(screen);
		list = (ListView) activity.findViewById(android.R.id.list);
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	AudioService audio() {
		return host.service(AudioService.class);
	}

	void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		host.run();
	}

	void tapRow(int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		host.run();
	}

	boolean menu(int id) throws Exception {
		boolean handled = ((SherlockListActivity) activity).onOptionsItemSelected(
				new ActionMenuItem(activity, 0, id, 0, 0, ""));
		host.run();
		return handled;
	}

	/** Chooses the context menu entry of the given group on the row at the position. */
	void contextMenu(int group, final int position) throws Exception {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(position, null, list), position, position);
		RoboMenuItem item = new RoboMenuItem(position) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		host.run();
	}
}
