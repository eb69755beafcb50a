/*
 * Shows a grid of the photos in one delivered capsule, picked by the "GRIDVIEW_SLING_POSITION"
 * extra, and opens a tapped photo full screen. onCreate reads the position, then initialise binds
 * the views and resolves the album name and id, getData fills mList and attaches the adapter, and
 * setListener wires the clicks. getData needs the gridView found in initialise, so the order
 * matters. A position of -1 takes the photo list from the stored album list and the name and id
 * from ApplicationGlobal; any other value indexes the stored delivered list.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.GridViewDeliveredCapsuleAlbumAdapter;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.Sling;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos in a delivered capsule album.
 */
public class GridViewDeliveredCapsuleAlbum extends Activity implements
		View.OnClickListener {

	private GridView gridView;
	private GridViewDeliveredCapsuleAlbumAdapter mAdapter;
	private List<Sling> mList = new ArrayList<Sling>();
	private int pos, selected_capsule_pos, key;
	private TextView tvHeader, tvBack;
	private ImageView ivGalleryView, ivInfo;
	private MyPreferences mPrefs;
	private DeliveredCapsule mDeliveredCapsule;
	private ApplicationGlobal mGlobal;
	private String album_name;
	private String album_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_delivered_capsule_album);
		if (getIntent().getExtras() != null) {
			// When the extra is absent, pos keeps its default 0, so the first stored delivered
			// capsule is shown.
			pos = getIntent().getIntExtra("GRIDVIEW_SLING_POSITION", 0);
		}
		initialise();
		getData();
		setListener();
	}

	private void initialise() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		ivGalleryView = (ImageView) findViewById(R.id.ivGalleryView);
		ivInfo = (ImageView) findViewById(R.id.ivInfo);
		mPrefs = new MyPreferences(this);
		mGlobal = (ApplicationGlobal) getApplication();
		// Clearing before addAll makes a second fill, as getData does, replace the list rather
		// than append to it.
		if (pos == -1) {
			mList.clear();
			mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
			album_name = mGlobal.getDeliveredCapsuleName();
			album_id = mGlobal.getDeliveredCapsuleId();
		} else {
			// pos must be a valid index into the stored delivered list, or get throws.
			mDeliveredCapsule = mPrefs
					.returnDeliveredList().get(pos);
			album_name = mDeliveredCapsule.getName();
			album_id = mDeliveredCapsule.getCapsule_id();

		}

		// An album id of "0" hides the info button, so no info screen can be opened for that
		// album.
		if (album_id.equals("0"))
			ivInfo.setVisibility(View.GONE);

		tvHeader.setText(album_name);
		// gridView must be found here because getData sets its adapter right after.
		gridView = (GridView) findViewById(R.id.gridView);
	}

	private void setListener() {
		tvBack.setOnClickListener(this);
		ivInfo.setOnClickListener(this);
		ivGalleryView.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(GridViewDeliveredCapsuleAlbum.this,
						FullScreenPhotoViewActivity.class);
				// The album position (possibly -1) and the tapped index let the full-screen view
				// find the same photo list.
				i.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", pos);
				i.putExtra("SLING_PHOTO_POSITION", position);
				mGlobal.setIsPrivate("no");
				startActivity(i);
				overridePendingTransition(0, 0);

			}
		});
	}

	private void getData() {
		if (pos == -1) {
			mList.clear();
			mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
			album_name = mGlobal.getDeliveredCapsuleName();
		} else {

			mDeliveredCapsule = mPrefs
					.returnDeliveredList().get(pos);
			album_name = mDeliveredCapsule.getName();
			mList.clear();
			// Copies each Sling of the chosen capsule into mList one at a time.
			for (int i = 0; i < mPrefs.returnDeliveredList().get(pos)
					.getCapsule().size(); i++) {
				mList.add(mPrefs.returnDeliveredList().get(pos).getCapsule()
						.get(i));
			}
		}
		// The adapter is given mList itself, so it shows whatever that list holds.
		mAdapter = new GridViewDeliveredCapsuleAlbumAdapter(this, mList);
		gridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			super.onBackPressed();
			break;

		case R.id.ivGalleryView:
			// Goes back and finishes with no transition animation.
			super.onBackPressed();
			finish();
			overridePendingTransition(0, 0);
			break;

		case R.id.ivInfo:
			Intent intent = new Intent(this, InfoLiveActivity.class);
			// The info screen gets the type "deliver" and this album's id.
			intent.putExtra("CAPSULE_TYPE", "deliver");
			intent.putExtra("CAPSULE_ID", album_id);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
