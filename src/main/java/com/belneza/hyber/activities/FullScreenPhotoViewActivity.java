/*
 * Shows the slings of an album full screen in a ViewPager and lets the user step between them,
 * like, comment on, share or open info for the current one. The slings come from one of two stored
 * sources: when the album position is -1, a separately stored album list whose id is held in
 * ApplicationGlobal; otherwise, the entry at that position in the stored delivered list. setData
 * draws the like icon and the bold-owner caption for one page. It is called for the starting page,
 * on every page change and on resume. A like is posted to the server; on success, getAlbum
 * re-fetches the album, writes it back to preferences and rebuilds mList. A shared progress dialog
 * is shown before a like and dismissed at the end of each network path.
 */
package com.belneza.hyber.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.FullScreenPhotoViewPagerAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.PojoGetAlbumSling;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.Sling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * @description This Activity displays the photos of an album in full screen. User can scroll
 * through photos, like, comment on and share them.
 */

public class FullScreenPhotoViewActivity extends ActionBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tvDone, tvCaption;
    private ImageView ivImageBack, ivImageNext, ivLike, ivComment, ivShare, ivInfo;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private ApplicationGlobal mGlobal;
    private ViewPager pager;
    private FullScreenPhotoViewPagerAdapter mAdapter;
    private TransparentProgressDialog mProgressDialog;
    private List<Sling> mList = new ArrayList<Sling>();
    /**
     * Set only when position is not -1; getAlbum updates it and writes it back into the stored
     * delivered list.
     */
    private DeliveredCapsule mDeliveredCapsule;
    /**
     * Sent with every like and album request and with the info screen; a value of "0" hides the
     * like and comment icons.
     */
    private String album_id;
    /**
     * imagePos stays -1 until another page is selected or the comment screen is opened. After that
     * it records which page to restore on resume.
     */
    private int position, imagePos, key;
    /**
     * Index of the page shown first; it is also used to restore the caption on resume when
     * imagePos is still -1.
     */
    private int sling_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_photo_view);
        // Without extras, position and sling_photo keep their int default 0, which selects the
        // first delivered capsule and its first photo.
        if (getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", 0);
            sling_photo = getIntent().getIntExtra("SLING_PHOTO_POSITION", 0);
        }
        imagePos = -1;
        initialise();
        setListener();
    }

    private void initialise() {
        tvDone = (TextView) findViewById(R.id.tvDone);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        ivImageBack = (ImageView) findViewById(R.id.ivImageBack);
        ivImageNext = (ImageView) findViewById(R.id.ivImageNext);
        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivInfo = (ImageView) findViewById(R.id.ivInfo);
        pager = (ViewPager) findViewById(R.id.pager);
        mPrefs = new MyPreferences(FullScreenPhotoViewActivity.this);
        cd = new ConnectionDetector(FullScreenPhotoViewActivity.this);
        mProgressDialog = new TransparentProgressDialog(FullScreenPhotoViewActivity.this);
        mGlobal = (ApplicationGlobal) getApplication();

        // This same two-way load is repeated in onResume and, after a like, in getAlbum; all three
        // must keep to the same -1 rule.
        if (position == -1) {
            mList.clear();
            mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
            album_id = mGlobal.getDeliveredCapsuleId();
        } else {
            mDeliveredCapsule = mPrefs.returnDeliveredList().get(position);
            album_id = mDeliveredCapsule.getCapsule_id();
            mList.clear();
            // The slings are copied into mList instead of keeping the capsule's list, so the
            // adapter always reads mList and getAlbum can refill it in place.
            for (int i = 0; i < mDeliveredCapsule.getCapsule().size(); i++) {
                mList.add(mDeliveredCapsule.getCapsule().get(i));
            }
        }
        if (album_id.equals("0")) {
            ivLike.setVisibility(View.GONE);
            ivComment.setVisibility(View.GONE);
        }

        // sling_photo must index into mList here, because setData reads that element before the
        // pager exists.
        setData(sling_photo);
        // When ApplicationGlobal reports "y", the arrow buttons are hidden and the info icon is
        // shown instead.
        if (mGlobal.getIsPrivate().equals("y")) {
            ivImageBack.setVisibility(View.GONE);
            ivImageNext.setVisibility(View.GONE);
            ivInfo.setVisibility(View.VISIBLE);
        }
        // Sets the first arrow state here because onPageSelected does not fire for the initial
        // page. A single photo disables and dims both arrows; the first or the last photo only
        // dims the arrow that points off the end. A middle photo keeps the layout defaults.
        if (mList.size() == 1) {
            ivImageNext.setEnabled(false);
            ivImageBack.setEnabled(false);
            ivImageBack.setAlpha(0.5f);
            ivImageNext.setAlpha(0.5f);
        } else if (mList.size() > 1 && sling_photo == 0) {
            ivImageBack.setAlpha(0.5f);
            ivImageNext.setAlpha(1f);
        } else if (mList.size() > 1 && sling_photo == mList.size() - 1) {
            ivImageBack.setAlpha(1f);
            ivImageNext.setAlpha(0.5f);
        }


        mAdapter = new FullScreenPhotoViewPagerAdapter(FullScreenPhotoViewActivity.this, mList);
        pager.setAdapter(mAdapter);
        pager.setCurrentItem(sling_photo);
        // The listener is attached after setCurrentItem, so the initial jump neither fires
        // onPageSelected nor overwrites imagePos.
        pager.setOnPageChangeListener(this);
    }


    private void setListener() {
        ivImageBack.setOnClickListener(this);
        ivImageNext.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        ivInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDone:
                overridePendingTransition(0, 0);
                // super.onBackPressed() is called directly since this is onClick; the transition
                // override comes first here, unlike the album screen.
                super.onBackPressed();
                finish();
                break;
            case R.id.ivInfo:
                Intent intent = new Intent(FullScreenPhotoViewActivity.this, InfoLiveActivity.class);
                intent.putExtra("CAPSULE_TYPE", "deliver");
                intent.putExtra("CAPSULE_ID", album_id);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.ivLike:
                mProgressDialog.show();
                postLike();
                break;
            case R.id.ivComment:
                // Saves the current page so that onResume, after the comment screen closes,
                // redraws the caption for this page instead of sling_photo.
                imagePos = pager.getCurrentItem();
                Intent commentIntent = new Intent(FullScreenPhotoViewActivity.this, CommentActivity.class);
                commentIntent.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", position);
                commentIntent.putExtra("SLING_PHOTO_POSITION", pager.getCurrentItem());
                commentIntent.putExtra("KEY", key);
                startActivity(commentIntent);
                overridePendingTransition(0, 0);
                break;
            case R.id.ivImageBack:
                // ViewPager clamps the index to its item range. The arrows are then recomputed
                // from the resulting page, and onPageSelected applies the same state when the page
                // actually changes.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                if (pager.getCurrentItem() == 0) {
                    ivImageBack.setAlpha(0.5f);
                    ivImageNext.setAlpha(1f);
                    ivImageBack.setEnabled(false);
                    ivImageNext.setEnabled(true);
                } else {
                    ivImageBack.setAlpha(1f);
                    ivImageNext.setAlpha(1f);
                    ivImageBack.setEnabled(true);
                    ivImageNext.setEnabled(true);
                }
                break;
            case R.id.ivImageNext:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                if (pager.getCurrentItem() == mList.size() - 1) {
                    ivImageBack.setAlpha(1f);
                    ivImageNext.setAlpha(0.5f);
                    ivImageNext.setEnabled(false);
                    ivImageBack.setEnabled(true);
                } else {
                    ivImageBack.setAlpha(1f);
                    ivImageNext.setAlpha(1f);
                    ivImageBack.setEnabled(true);
                    ivImageNext.setEnabled(true);
                }
                break;
            case R.id.ivShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String shareBody = "Share this via";
                String user = mList.get(pager.getCurrentItem()).getOwner_name();
                String message;
                // The caption is "owner - text", or the owner alone when the text is empty; e.g.
                // owner "Ana" and text "Beach" give "Ana - Beach".
                if (!mList.get(pager.getCurrentItem()).getMedia_text().equals("")) {
                    message = user + " - " + mList.get(pager.getCurrentItem()).getMedia_text();
                } else {
                    message = user;
                }
                // A video is shared as its URL in plain text. Any other type is shared as a PNG of
                // the bitmap currently shown on the page.
                if (mList.get(pager.getCurrentItem()).getMedia_type().equals("VIDEO")) {
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mList.get(pager.getCurrentItem()).getMedia_url());
                    startActivity(Intent.createChooser(sharingIntent, shareBody));
                } else {
                    sharingIntent.setType("image/*");
                    // The page view is found by the tag "myview" plus the page index, so pages
                    // must be tagged that way when they are created.
                    View pageView = pager.findViewWithTag("myview" + pager.getCurrentItem());
                    ImageView iv = (ImageView) pageView.findViewById(R.id.iv);
                    if (iv != null) {
                        Uri screenshotUri = getLocalBitmapUri(iv);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        Intent chooser = Intent.createChooser(sharingIntent, shareBody);
                        // The chooser is started only if some installed app can handle the send
                        // intent.
                        if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(chooser);
                        }
                    } else {

                        Toast.makeText(FullScreenPhotoViewActivity.this, "image view null", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * @param iv
     * @description This method saves the image view's bitmap to a file in the public Downloads
     * directory and returns its Uri for sharing.
     */

    public Uri getLocalBitmapUri(ImageView iv) {
        Uri bmpUri = null;
        // Only a BitmapDrawable can be written out; any other drawable, or an IOException, leaves
        // the result null.
        if (iv.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) iv.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                bmpUri = Uri.fromFile(file);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /**
     * @description This service function sends the like data to server.
     */

    private void postLike() {
        // Converts the stored liked flag into the unlike field: "0" (not liked) sends "n", which
        // likes the sling, and "1" sends "y", which unlikes it. Any other value is sent unchanged.
        String unlike = mList.get(pager.getCurrentItem()).getLiked();
        if (unlike.equals("0"))
            unlike = "n";
        else if (unlike.equals("1"))
            unlike = "y";

        // The like is posted as multipart form fields: the access token, the sling id, the fixed
        // type "Sling" and the album id.
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("ref_id", new TypedString(mList.get(pager.getCurrentItem()).getId()));
        data.addPart("ref_type", new TypedString("Sling"));
        data.addPart("album_id", new TypedString(album_id));
        data.addPart("unlike", new TypedString(unlike));

        if (cd.isConnectingToInternet()) {
            Rest_Client.get().post_like(data, new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojo, Response response) {
                    try {
                        // Response code "0" means success and "4" triggers the login-expired
                        // dialog. On success the dialog stays open until getAlbum finishes.
                        if (pojo.getResponse_code().equals("0")) {
                            // mList still holds the liked value from before the request, so the
                            // icon is set to the opposite state.
                            if (mList.get(pager.getCurrentItem()).getLiked().equals("0")) {
                                ivLike.setImageResource(R.drawable.like_pressed);
                            } else {
                                ivLike.setImageResource(R.drawable.like_normal);
                            }
                            getAlbum();
                        } else if (pojo.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                            mProgressDialog.dismiss();
                        } else {
                            Toast.makeText(FullScreenPhotoViewActivity.this, pojo.getResponse_message(), Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                }
            });
        } else {
            cd.showNoInternetDialog();
            mProgressDialog.dismiss();
        }
    }

    /**
     * @description This service method fetches the album's slings from the server and refreshes
     * the stored and displayed list.
     */

    private void getAlbum() {
        if (cd.isConnectingToInternet()) {
            // Fetches all slings of album_id. On success it replaces the stored copy and mList, so
            // the next setData or resume shows the new like state.
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), album_id, new Callback<PojoGetAlbumSling>() {
                @Override
                public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
                    try {
                        if (pojoGetAlbumSling.getResponseCode().equals("0")) {
                            if (position == -1) {
                                // In the album-list case the fetched slings go to preferences
                                // first, and mList is then reloaded from there.
                                mPrefs.storeDeliveredCapsuleAlbumList(pojoGetAlbumSling.getResponseData().getSlings());
                                mList.clear();
                                mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
                            } else {
                                // Clears the old list before attaching the fetched one, so the
                                // capsule holds only the server's slings.
                                mDeliveredCapsule.getCapsule().clear();
                                mDeliveredCapsule.setCapsule(pojoGetAlbumSling.getResponseData().getSlings());
                                List<DeliveredCapsule> list = mPrefs.returnDeliveredList();
                                // Writes the refreshed capsule back at its own index, so
                                // DeliveredCapsuleAlbumActivity and later resumes read the new
                                // slings.
                                for (int i = 0; i < list.size(); i++) {
                                    if (i == position) {
                                        list.set(i, mDeliveredCapsule);
                                    }
                                }
                                mPrefs.storeDeliveredList(list);
                                mList.clear();
                                for (int i = 0; i < mDeliveredCapsule.getCapsule().size(); i++) {
                                    mList.add(mDeliveredCapsule.getCapsule().get(i));
                                }
                            }
                        } else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(FullScreenPhotoViewActivity.this, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismisses the dialog after every successful-response outcome, including
                    // error codes and exceptions caught above.
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                    Log.e("RetrofitError", error.toString());
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The first page is tested before the last, so with a single photo the back arrow is
        // disabled and the next arrow stays enabled.
        if (pager.getCurrentItem() == 0) {
            ivImageBack.setAlpha(0.5f);
            ivImageNext.setAlpha(1f);
            ivImageBack.setEnabled(false);
            ivImageNext.setEnabled(true);
        } else if (pager.getCurrentItem() == mList.size() - 1) {
            ivImageBack.setAlpha(1f);
            ivImageNext.setAlpha(0.5f);
            ivImageNext.setEnabled(false);
            ivImageBack.setEnabled(true);
        } else {
            ivImageBack.setAlpha(1f);
            ivImageNext.setAlpha(1f);
            ivImageBack.setEnabled(true);
            ivImageNext.setEnabled(true);
        }
        // Records the page so that onResume restores its caption and like icon.
        imagePos = position;
        setData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setData(int position) {
        // Any liked value other than "0" shows the pressed icon.
        if (mList.get(position).getLiked().equals("0")) {
            ivLike.setImageResource(R.drawable.like_normal);
        } else {
            ivLike.setImageResource(R.drawable.like_pressed);
        }
        String user = mList.get(position).getOwner_name();
        String message;
        if (!mList.get(position).getMedia_text().equals("")) {
            message = user + " - " + mList.get(position).getMedia_text();
        } else {
            message = user;
        }
        // Bolds the owner name inside the caption. Because the message starts with the name, e.g.
        // "Ana - Beach", indexOf returns 0 and the span covers 0 to 3. The -1 check skips the span
        // if the name is not found.
        int indexOfKeyword = message.indexOf(mList.get(position).getOwner_name());
        int lastIndex = indexOfKeyword + mList.get(position).getOwner_name().length();
        Spannable wordtoSpan = new SpannableString(message);
        if (indexOfKeyword != -1)
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), indexOfKeyword, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCaption.setText(wordtoSpan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads mList from preferences on every resume, including the first one after onCreate,
        // so data stored by getAlbum or by the comment screen is used.
        if (position == -1) {
            mList.clear();
            mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
            album_id = mGlobal.getDeliveredCapsuleId();
        } else {
            mDeliveredCapsule = mPrefs.returnDeliveredList().get(position);
            album_id = mDeliveredCapsule.getCapsule_id();
            mList.clear();
            for (int i = 0; i < mDeliveredCapsule.getCapsule().size(); i++) {
                mList.add(mDeliveredCapsule.getCapsule().get(i));
            }
        }
        // Redraws the page saved in imagePos if the user paged or opened comments; otherwise it
        // redraws the starting page.
        if (imagePos == -1) {
            setData(sling_photo);
        } else
            setData(imagePos);
    }
}
