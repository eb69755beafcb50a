/*
 * Shows the slings of one delivered capsule in a list, with buttons that open a grid view and an
 * info screen. onCreate reads the album id from the intent, empties the slings cached in
 * MyPreferences and starts getAlbum, which fills the list and stores the fetched slings back into
 * that cache. onResume rebuilds the adapter from the cache, so the list shown after returning from
 * another screen comes from the last successful fetch. The viewer and grid screens are given only
 * positions and flags, not the list itself.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.DeliveredCapsuleListAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetAlbumSling;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.belneza.hyber.web.pojo.Sling;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeliveredCapsuleActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView lvCapsulesInfoList;
    private DeliveredCapsuleListAdapter mAdapter;
    private List<Sling> mList = new ArrayList<>();
    private ApplicationGlobal mGlobal;
    private TextView tvBack, tvHeader;
    private ImageView ivGalleryView, ivInfo;
    private ConnectionDetector cd;

    /**
     * album_name and album_id are public static, so they outlive this instance and stay readable
     * after it finishes.
     */
    public static String album_name;
    private TransparentProgressDialog mProgressDialog;
    public static String album_id;
    private MyPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capsule_info);
        // With no extras, album_id keeps whatever the static field already held from an earlier
        // instance.
        if (getIntent().getExtras() != null)
            album_id = getIntent().getStringExtra("ALBUM_ID");
        initialise();
        setListener();
        // The saved slings belong to the capsule opened before; this one's replace them on load.
        mPrefs.storeDeliveredCapsuleAlbumList(new ArrayList<Sling>());
        mProgressDialog.show();
        getAlbum();
    }

    private void initialise() {
        lvCapsulesInfoList = (ListView) findViewById(R.id.lvCapsulesInfoList);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivGalleryView = (ImageView) findViewById(R.id.ivGalleryView);
        ivInfo = (ImageView) findViewById(R.id.ivInfo);

        cd = new ConnectionDetector(this);
        mPrefs = new MyPreferences(this);
        mProgressDialog = new TransparentProgressDialog(this);
        mGlobal = (ApplicationGlobal) getApplication();
        album_name = mGlobal.getDeliveredCapsuleName();
        tvHeader.setText(album_name);

        // An album id of "0" hides the info button, so InfoLiveActivity cannot be opened for that
        // album.
        if (album_id.equals("0"))
            ivInfo.setVisibility(View.GONE);
    }

    private void setListener() {
        lvCapsulesInfoList.setOnItemClickListener(this);
        ivGalleryView.setOnClickListener(this);
        ivInfo.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    /**
     * Fetches the album's slings with the stored access token. A "success" message replaces mList,
     * sets a fresh adapter and caches the slings for onResume; code "4" opens the login-expired
     * dialog, and any other reply is shown as a toast. The dialog is dismissed on every path,
     * including offline.
     */
    private void getAlbum() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), album_id, new Callback<PojoGetAlbumSling>() {
                @Override
                public void success(PojoGetAlbumSling response, Response response2) {
                    try {
                        if (response.getResponseMessage().equals("success")) {
                            mList.clear();
                            mList.addAll(response.getResponseData().getSlings());
                            mAdapter = new DeliveredCapsuleListAdapter(DeliveredCapsuleActivity.this, mList);
                            lvCapsulesInfoList.setAdapter(mAdapter);
                            mPrefs.storeDeliveredCapsuleAlbumList(response.getResponseData().getSlings());

                        } else if (response.getResponseCode().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(DeliveredCapsuleActivity.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    mProgressDialog.dismiss();
                    Log.e("RetrofitError", retrofitError.toString());
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }

    }

    /**
     * Passes only the tapped position, with -1 as the album position, and marks the content as not
     * private on ApplicationGlobal before opening the viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, FullScreenPhotoViewActivity.class);
        i.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", -1);
        i.putExtra("SLING_PHOTO_POSITION", position);
        mGlobal.setIsPrivate("no");
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        List<PojoLiveDeliveredListItem> list = new ArrayList<PojoLiveDeliveredListItem>();
        int i = 0;
        for (i = 0; i < list.size(); i++)
            if (list.get(i).getId().equals(album_id))
                break;


        // Dispatches by view id; any other view does nothing.
        switch (view.getId()) {
            case R.id.tvBack:
                super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.ivGalleryView:
                Intent i2 = new Intent(this, GridViewDeliveredCapsuleAlbum.class);
                // -1 is passed as the grid's sling position.
                i2.putExtra("GRIDVIEW_SLING_POSITION", -1);
                startActivity(i2);
                overridePendingTransition(0, 0);
                break;

            case R.id.ivInfo:
                Intent intent = new Intent(this, InfoLiveActivity.class);
                // The info screen receives the capsule type "deliver" and the album id.
                intent.putExtra("CAPSULE_TYPE", "deliver");

                intent.putExtra("CAPSULE_ID", album_id);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, when the cache is still empty until getAlbum returns.
        mAdapter = new DeliveredCapsuleListAdapter(this, mPrefs.returnDeliveredCapsuleAlbumList());
        lvCapsulesInfoList.setAdapter(mAdapter);

    }
}
