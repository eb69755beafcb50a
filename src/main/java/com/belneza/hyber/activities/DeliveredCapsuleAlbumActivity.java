/*
 * Shows the slings of one delivered capsule as a list, reading the capsule by index from the
 * delivered list kept in MyPreferences. The index comes from the ALBUM_POSITION extra and is kept
 * in static fields along with the capsule and its id. Tapping a row, the gallery icon or the info
 * icon passes that index or id on to the full-screen, grid or info screen. onResume reloads the
 * capsule from preferences, so slings that another screen has stored there show up on return.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.DeliveredCapsuleAlbumListAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.Sling;

import java.util.ArrayList;
import java.util.List;

/**
 * @description This Activity loads the Album in list view form on clicking to a capsule.
 */

public class DeliveredCapsuleAlbumActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView tvBack, tvHeader;
    private ListView lvCapsulesInfoList;
    private ImageView ivGalleryView, ivInfo;
    private DeliveredCapsuleAlbumListAdapter mAdapter;
    private List<Sling> list = new ArrayList<Sling>();
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private ApplicationGlobal mGlobal;
    /**
     * Static, so the value outlives this instance; if the intent has no extras, the index left by
     * an earlier instance (or 0) is used.
     */
    public static int album_position;
    public static String album_id;
    public static DeliveredCapsule mDeliveredCapsule;
    private String album_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capsule_info);
        if (getIntent().getExtras() != null) {
            // A missing ALBUM_POSITION extra in a non-null bundle falls back to index 0.
            album_position = getIntent().getIntExtra("ALBUM_POSITION", 0);
        }
        initialise();
        setListener();
    }

    /**
     * @description This is used for initialise views
     */

    private void initialise() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivGalleryView = (ImageView) findViewById(R.id.ivGalleryView);
        ivInfo = (ImageView) findViewById(R.id.ivInfo);
        lvCapsulesInfoList = (ListView) findViewById(R.id.lvCapsulesInfoList);
        cd = new ConnectionDetector(DeliveredCapsuleAlbumActivity.this);
        mPrefs = new MyPreferences(DeliveredCapsuleAlbumActivity.this);
        mGlobal = (ApplicationGlobal) getApplication();

        // album_position must be a valid index into the stored delivered list; the capsule, its id
        // and its name all come from that entry.
        mDeliveredCapsule = mPrefs.returnDeliveredList().get(album_position);
        album_id = mDeliveredCapsule.getCapsule_id();
        album_name = mDeliveredCapsule.getName();
        // A capsule id of "0" hides the info icon; FullScreenPhotoViewActivity applies the same
        // "0" test to hide like and comment.
        if(album_id.equals("0"))
        {
            ivInfo.setVisibility(View.GONE);
        }

        tvHeader.setText(album_name);
        // The adapter is given the capsule's own sling list; onResume replaces it with a fresh
        // adapter.
        mAdapter = new DeliveredCapsuleAlbumListAdapter(DeliveredCapsuleAlbumActivity.this, mDeliveredCapsule.getCapsule());
        lvCapsulesInfoList.setAdapter(mAdapter);
    }

    private void setListener() {
        lvCapsulesInfoList.setOnItemClickListener(this);
        ivGalleryView.setOnClickListener(this);
        ivInfo.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    /**
     * @description On item List View item click, it navigates to FullScreenPhotoViewActivity
     */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent i = new Intent(DeliveredCapsuleAlbumActivity.this, FullScreenPhotoViewActivity.class);
        // The album index is passed, not the capsule id, so the full-screen view re-reads the same
        // stored entry; the row index picks its starting photo, e.g. the third row opens page 2.
        i.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", album_position);
        i.putExtra("SLING_PHOTO_POSITION", position);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                // super.onBackPressed() is called directly because this method overrides onClick,
                // not onBackPressed; finish() then closes the screen without animation.
                super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.ivGalleryView:
                Intent i = new Intent(DeliveredCapsuleAlbumActivity.this, GridViewDeliveredCapsuleAlbum.class);
                i.putExtra("GRIDVIEW_SLING_POSITION", album_position);
                startActivity(i);
                overridePendingTransition(0, 0);
                break;
            case R.id.ivInfo:
                Intent intent = new Intent(DeliveredCapsuleAlbumActivity.this, InfoLiveActivity.class);
                intent.putExtra("CAPSULE_TYPE","deliver");
                // The id comes from mDeliveredCapsule, which onResume refreshes, so it matches the
                // capsule currently shown.
                intent.putExtra("CAPSULE_ID",mDeliveredCapsule.getCapsule_id());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the adapter is built twice on first display.
        // On return it picks up the slings that FullScreenPhotoViewActivity stored after a like.
        mDeliveredCapsule = mPrefs.returnDeliveredList().get(album_position);
        mAdapter = new DeliveredCapsuleAlbumListAdapter(DeliveredCapsuleAlbumActivity.this, mDeliveredCapsule.getCapsule());
        lvCapsulesInfoList.setAdapter(mAdapter);
    }
}
