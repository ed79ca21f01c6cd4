/*
 * Shows the titles from one string array as a list and, on a tap, hands ActivityLauncher the class
 * name and title at that position.
 */
package com.CYNEREN.SABAH;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The program's start: lists every screen by title and opens the tapped one.
 */
public class Launcher extends SherlockListActivity {
	private String[] screenClasses;
	private String[] screenTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenClasses = getResources().getStringArray(R.array.screen_classes);
		screenTitles = getResources().getStringArray(R.array.screen_titles);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				screenTitles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes both arrays, so they must be the same length and in the same order.
		ActivityLauncher.launchByClassName(this, screenClasses[position], screenTitles[position]);
	}
}
