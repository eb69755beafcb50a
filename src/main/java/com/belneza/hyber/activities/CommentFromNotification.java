/*
 * Shows one sling of an album opened from a notification, with its comments, a like toggle and a
 * comment box. onCreate reads the album and sling ids from the application object, shows the
 * progress dialog and calls getAlbum. getAlbum finds the matching sling, stores it in mData,
 * renders it with setData and chains getComment, whose callback dismisses the dialog. A successful
 * comment or like post reloads through getAlbum, so the screen is redrawn from server data. In
 * every callback, response code "0" means success, "4" opens the login-expired dialog, and any
 * other code toasts the server's message.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.CommentsAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.FullyInflatedListView;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.Comment;
import com.belneza.hyber.web.pojo.PojoGetAlbumSling;
import com.belneza.hyber.web.pojo.PojoGetComment;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.Sling;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Fields are shared between the click handler and the Retrofit callbacks, which run after the
 * request returns, so any field may still be unset when a click arrives.
 */
public class CommentFromNotification extends Activity implements OnClickListener{

	private TextView tvBack,tvHeader,tvName,tvCaption,tvTime,tvNumLikes,tvNumComments,tvAddComment;
	private SimpleDraweeView ivPic;
	private ImageView ivAlbumPick, ivLike, ivComment, ivPlay;
	private EditText etComment;
	private MyPreferences mPrefs;
	private TransparentProgressDialog mProgressDialog;
	private ApplicationGlobal mGlobal;
	private ConnectionDetector cd;
	/**
	 * One list instance is reused: getComment clears and refills it on every load instead of
	 * allocating a new one.
	 */
	private List<Comment> mCommentList = new ArrayList<Comment>();
	private FullyInflatedListView lvCommentList;
	private CommentsAdapter mAdapter;
	private VideoView video;
	private MediaController videoMediaController;
	private ProgressBar videoPbar;
	private RelativeLayout rlCmtAndMsgCount,rlHolder;
	/**
	 * The sling on screen; it stays null until getAlbum finds a sling whose id equals slingId, and
	 * setData, postLike and the preview intents all read it.
	 */
	private Sling mData;
	/**
	 * The empty defaults are replaced in initialise; both ids are read once, so later changes to
	 * the application object do not reach this screen.
	 */
	private String albumId="",slingId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// initialise must run first because setListener and the rest of onCreate use the views it
		// binds.
		initialise();
		setListener();
		// The dialog is shown before the first request because only the getAlbum-to-getComment
		// chain, or an error branch, dismisses it.
		mProgressDialog.show();
		getAlbum();
	}

	private void initialise(){

		//initialising variables
		tvBack          = (TextView) findViewById(R.id.tvBack);
		tvHeader        = (TextView) findViewById(R.id.tvHeader);
		tvName          = (TextView) findViewById(R.id.tvName);
		tvCaption       = (TextView) findViewById(R.id.tvCaption);
		tvTime          = (TextView) findViewById(R.id.tvTime);
		tvNumLikes      = (TextView) findViewById(R.id.tvNumLikes);
		tvNumComments   = (TextView) findViewById(R.id.tvNumComments);
		tvAddComment    = (TextView) findViewById(R.id.tvAddComment);
		ivPic           = (SimpleDraweeView) findViewById(R.id.ivPic);
		ivAlbumPick     = (ImageView) findViewById(R.id.ivAlbumPick);
		ivLike          = (ImageView) findViewById(R.id.ivLike);
		ivComment       = (ImageView) findViewById(R.id.ivComment);
		rlCmtAndMsgCount= (RelativeLayout) findViewById(R.id.rlCmtAndMsgCount);
		rlHolder        = (RelativeLayout) findViewById(R.id.rlHolder);
		video           = (VideoView) findViewById(R.id.video);
		ivPlay          = (ImageView) findViewById(R.id.ivPlay);
		videoPbar       = (ProgressBar) findViewById(R.id.videoPbar);
		etComment       = (EditText)findViewById(R.id.etComment);
		lvCommentList   = (FullyInflatedListView)findViewById(R.id.lvCommentList);

		cd              = new ConnectionDetector(this);
		mPrefs          = new MyPreferences(this);
		mProgressDialog = new TransparentProgressDialog(this);
		mGlobal         = (ApplicationGlobal) getApplication();

		// The ids come from application-wide state, so they must be set there before this activity
		// starts.
		albumId         =   mGlobal.getCommentedAlbumId();
		slingId         =   mGlobal.getCommentedRefId();

		// When playback ends, the thumbnail, counters and play button come back in place of the
		// video.
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				video.stopPlayback();
				video.setVisibility(View.GONE);
				ivAlbumPick.setVisibility(View.VISIBLE);
				rlCmtAndMsgCount.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
			}
		});

		// The loading spinner is hidden once the media is ready.
		video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPbar.setVisibility(View.GONE);
			}
		});

		// The spinner is also hidden on error; returning false leaves the VideoView to run its own
		// error handling.
		video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoPbar.setVisibility(View.GONE);
				return false;
			}
		});
	}

	private void setListener(){
		//listeners
		tvBack.setOnClickListener(this);
		tvAddComment.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		tvNumLikes.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		rlHolder.setOnClickListener(this);
	}

	/**
	 * Click handler here
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvBack:
				// finish and overridePendingTransition(0, 0) close the screen with no exit
				// animation.
				CommentFromNotification.super.onBackPressed();
				finish();
				overridePendingTransition(0, 0);
				break;

			case R.id.rlHolder:
				// mData is sent as JSON; if getAlbum has not found the sling yet, Gson serialises
				// null as the text "null".
				Intent intent = new Intent(this,PreviewActivity.class);
				intent.putExtra("jsonObject",new Gson().toJson(mData));
				startActivity(intent);
				overridePendingTransition(0,0);
				break;

			case R.id.ivPlay:
				// The play button opens the same preview as tapping the holder.
				Intent newIntent = new Intent(this,PreviewActivity.class);
				newIntent.putExtra("jsonObject",new Gson().toJson(mData));
				startActivity(newIntent);
				overridePendingTransition(0,0);
				break;

			case R.id.ivLike:
				// The like state is known only once getAlbum has found the sling.
				if (mData != null) {
					mProgressDialog.show();
					postLike();
				}
				break;

			case R.id.tvNumLikes:
				// The likers screen is keyed by the two ids rather than mData, so it opens even
				// before the sling loads.
				Intent i = new Intent(CommentFromNotification.this, PersonLikedAlbum.class);
				i.putExtra("ALBUM_ID", albumId);
				i.putExtra("REF_ID", slingId);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;

			case R.id.tvAddComment:
				// The text is trimmed only for this check, so input made only of spaces is
				// refused, while postComment sends the untrimmed text.
				if(!etComment.getText().toString().trim().equals("")){
					mProgressDialog.show();
					postComment();
				}else{
					Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void setData(){

		// Only "0" counts as not liked; any other value shows the pressed icon.
		if(mData.getLiked().equals("0")){
			ivLike.setImageResource(R.drawable.like_normal);
		}else{
			ivLike.setImageResource(R.drawable.like_pressed);
		}

		tvCaption.setText(mData.getMedia_text());
		tvName.setText(mData.getOwner_name());
		tvNumLikes.setText(mData.getLike_count());
		tvNumComments.setText(mData.getComment_count());
		tvTime.setText(mData.getPublish_date());
		// The play button is shown only when the media type is exactly "VIDEO".
		if(mData.getMedia_type().equals("VIDEO"))
			ivPlay.setVisibility(View.VISIBLE);
		else
			ivPlay.setVisibility(View.GONE);

		// An empty owner thumbnail leaves the avatar view unchanged.
		if(!mData.getOwner_thumb().equals(""))
			ivPic.setImageURI(Uri.parse(mData.getOwner_thumb()));

		// A URL containing "timthumb" gets the screen width added as a w parameter, for example
		// "...&w=1080" on a 1080-pixel-wide screen; otherwise the media URL is tried the same way,
		// and if neither matches the thumbnail is loaded as is.
		if(mData.getMedia_thumb().contains("timthumb")){
			Picasso.with(this)
					.load(mData.getMedia_thumb()+"&w="+getScreenWidth())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);
		}
		else if(mData.getMedia_url().contains("timthumb")){
			Picasso.with(this)
					.load(mData.getMedia_url()+"&w="+getScreenWidth())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);
		}
		else{
			Picasso.with(this)
					.load(mData.getMedia_thumb())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);
		}
	}

	private void getComment(){
		// The form carries the access token, the sling id with ref_type "Sling", and the album id.
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("ref_id", new TypedString(slingId));
		data.addPart("ref_type", new TypedString("Sling"));
		data.addPart("album_id", new TypedString(albumId));

		if(cd.isConnectingToInternet()){
			Rest_Client.get().getComment(data, new Callback<PojoGetComment>() {
				@Override
				public void success(PojoGetComment pojoGetComment, Response response) {
					try {
						// On success the adapter is rebuilt over the refilled list rather than
						// notified of the change.
						if (pojoGetComment.getResponse_code().equals("0")) {

							mCommentList.clear();
							mCommentList.addAll(pojoGetComment.getResponse_data().getComments());

							mAdapter = new CommentsAdapter(CommentFromNotification.this, mCommentList);
							lvCommentList.setAdapter(mAdapter);

						} else if (pojoGetComment.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
						} else {
							Toast.makeText(CommentFromNotification.this, pojoGetComment.getResponse_message(),
									   	 Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					// This dismiss also closes the dialog that getAlbum or postComment left open.
					mProgressDialog.dismiss();
				}
				@Override
				public void failure(RetrofitError error) {
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
				}
			});
		}
		else {
			// With no connection, no request is made, so the dialog is closed here.
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}

	}

	private void postComment(){
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("ref_id", new TypedString(slingId));
		data.addPart("ref_type", new TypedString("Sling"));
		data.addPart("album_id", new TypedString(albumId));
		data.addPart("text", new TypedString(etComment.getText().toString()));

		if(cd.isConnectingToInternet()){
			Rest_Client.get().postComment(data, new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {
						// On success the box is cleared and both lists reload; getAlbum calls
						// getComment again, so two comment requests are sent, and the dialog stays
						// open until a getComment callback dismisses it.
						if (pojoLogin.getResponse_code().equals("0")) {
							etComment.setText("");
							getComment();
							getAlbum();
						} else if (pojoLogin.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
							mProgressDialog.dismiss();
						} else {
							Toast.makeText(CommentFromNotification.this, pojoLogin.getResponse_message(),
										Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
					}catch (Exception e){
						e.printStackTrace();
						mProgressDialog.dismiss();
					}
				}
				@Override
				public void failure(RetrofitError error) {
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
				}
			});
		}
		else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}

	}

	private void getAlbum(){
		if(cd.isConnectingToInternet()){
			Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken() ,albumId,
					new Callback<PojoGetAlbumSling>() {
						@Override
						public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
							try {
								// On success the dialog is left open, because getComment dismisses
								// it.
								if (pojoGetAlbumSling.getResponseCode().equals("0")) {

									// Keeps the last sling whose id equals slingId; if none match,
									// mData stays as it was (null on the first load), and the
									// setData call below then throws into the catch, which only
									// dismisses the dialog.
									for (int i = 0; i < pojoGetAlbumSling.getResponseData().getSlings().size(); i++) {
										if (pojoGetAlbumSling.getResponseData().getSlings().get(i).getId().equals(slingId)) {
											mData = pojoGetAlbumSling.getResponseData().getSlings().get(i);
										}
									}
									// getComment is started before setData, so the comments still
									// load if setData throws on a null mData.
									getComment();
									setData();
								} else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
									cd.loginExpiredDialog();
									mProgressDialog.dismiss();
								} else {
									Toast.makeText(CommentFromNotification.this, pojoGetAlbumSling.getResponseMessage(),
											Toast.LENGTH_SHORT).show();
									mProgressDialog.dismiss();
								}
							}catch (Exception e){
								e.printStackTrace();
								mProgressDialog.dismiss();
							}
						}
						@Override
						public void failure(RetrofitError error) {
							// The dialog is dismissed before logging and the toast so a failed
							// load never leaves it up.
							mProgressDialog.dismiss();
							//Log the error
							Log.e("RetrofitError", error.toString());
							cd.showRetrofitErrorToast();
						}
					});
		}
		else {
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

	private void postLike(){

		// The server flag is turned into an unlike value: "0" (not liked) becomes "n", a like; "1"
		// becomes "y", an unlike; any other value is sent unchanged.
		String unlike = mData.getLiked();
		if(unlike.equals("0")){
			unlike = "n";
		}else if(unlike.equals("1")){
			unlike = "y";
		}

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		// The id is taken from mData, which the click handler has checked is non-null.
		data.addPart("ref_id", new TypedString(mData.getId()));
		data.addPart("ref_type", new TypedString("Sling"));
		data.addPart("album_id", new TypedString(albumId));
		data.addPart("unlike", new TypedString(unlike));

		if(cd.isConnectingToInternet()){
			Rest_Client.get().post_like(data ,new Callback<PojoLogin>() {
				@Override
				public void success(PojoLogin pojoLogin, Response response) {
					try {
						if (pojoLogin.getResponse_code().equals("0")) {
							// The icon is flipped from mData's old state right away; getAlbum then
							// fetches fresh data and setData redraws it from the server.
							if(mData.getLiked().equals("0")){
								ivLike.setImageResource(R.drawable.like_pressed);
							}else{
								ivLike.setImageResource(R.drawable.like_normal);
							}
							getAlbum();
						} else if (pojoLogin.getResponse_code().equals("4")) {
							cd.loginExpiredDialog();
							mProgressDialog.dismiss();
						} else {
							Toast.makeText(CommentFromNotification.this, pojoLogin.getResponse_message(),
									Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
					}catch (Exception e){
						e.printStackTrace();
						mProgressDialog.dismiss();
					}
				}
				@Override
				public void failure(RetrofitError error) {
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();

				}
			});
		}
		else {
			cd.showNoInternetDialog();
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Returns the display width in pixels, used to request a thumbnail sized to the screen.
	 */
	private int getScreenWidth(){
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width;
		// Display.getSize exists from API 13; older releases fall back to the deprecated getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}else{
			width = display.getWidth();
		}
		return width;
	}

}
