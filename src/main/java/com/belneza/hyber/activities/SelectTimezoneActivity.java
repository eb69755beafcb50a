/*
 * Lists every time zone ID the JVM knows and returns the tapped one to the calling activity.
 * onCreate looks up the views, wires the back label and list clicks, then fills timezoneList and
 * hands the list view to the side index bar. The back label finishes with RESULT_CANCELED, and a
 * tapped row finishes with RESULT_OK and the chosen ID.
 */
package com.belneza.hyber.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.AddRecipientFromFriendAdapter;
import com.belneza.hyber.utilities.phone.SideBar;

import java.util.ArrayList;
import java.util.TimeZone;

public class SelectTimezoneActivity extends ActionBarActivity implements
		OnClickListener, OnItemClickListener {

	private TextView tvBack;
	private ListView lvTimezoneList;
	
	private SideBar indexBar;
	private AddRecipientFromFriendAdapter mAdapter;
	/**
	 * Row positions map directly onto this list, so onItemClick reads the chosen ID by position.
	 */
	ArrayList<String> timezoneList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_timezone);

		initialise();
		setListener();
		getTimezones();
	}

	private void initialise() {
		tvBack = (TextView) findViewById(R.id.tvBack);

		lvTimezoneList = (ListView) findViewById(R.id.lvTimezoneList);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	private void setListener() {
		tvBack.setOnClickListener(this);

		lvTimezoneList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent();
		// The caller receives the raw ID, e.g. "Europe/London", under the "TIME_ZONE" extra.
		intent.putExtra("TIME_ZONE", timezoneList.get(position));
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}

	private void getTimezones() {
		// Clearing first keeps repeated calls from duplicating entries.
		timezoneList.clear();
		
		String[] timeZoneArray = TimeZone.getAvailableIDs();
		for (String timezoneId : timeZoneArray) {
			timezoneList.add(timezoneId);
		}

		mAdapter = new AddRecipientFromFriendAdapter(this, timezoneList);
		lvTimezoneList.setAdapter(mAdapter);
		// The side bar is attached after the adapter is set, so the list it receives already holds
		// the data.
		indexBar.setListView(lvTimezoneList);
	}
}
