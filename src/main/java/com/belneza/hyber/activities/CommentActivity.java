/*
 * Shows one sling (photo or video) from either a stored delivered capsule or the delivered-capsule
 * album list, with its caption, owner, counters and comments, and lets the user add a comment or
 * toggle a like. onCreate reads the indexes from the intent, initialise picks the sling list from
 * MyPreferences into mList, and setData fills the views for the sling at sling_photo. getComment,
 * postComment and postLike each send a multipart request through Rest_Client carrying the access
 * token, the sling id, the type "Sling" and album_id. A successful post calls getAlbum, which
 * reloads the album, writes the slings back to preferences, rebuilds mList and redraws through
 * setData. One TransparentProgressDialog is shown before each request chain and dismissed from its
 * callbacks.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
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
import com.belneza.hyber.web.pojo.DeliveredCapsule;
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
 * Acts as the click listener for its own views; setListener registers it and onClick dispatches on
 * the view id.
 */
public class CommentActivity extends Activity implements View.OnClickListener
{
	private TextView tvBack;
	private TextView tvHeader;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvCaption;
	private TextView tvNumLikes;
	private TextView tvNumComments;
	private SimpleDraweeView ivPic;
	private ImageView ivAlbumPick;
	private ImageView ivLike;
	private ImageView ivComment;
	private EditText etComment;
	private TextView tvAddComment;
	private FullyInflatedListView lvCommentList;
	private RelativeLayout rlHolder;
	private ApplicationGlobal mGlobal;
	private MyPreferences mPrefs;
	private TransparentProgressDialog mProgressDialog;
	/**
	 * position selects the entry in the stored delivered list, or is -1 for the album list;
	 * sling_photo is the index into mList of the sling shown and acted on.
	 */
	private int position, sling_photo, key;
	private ConnectionDetector cd;
	private CommentsAdapter mAdapter;
	/**
	 * Slings of the current album; every request, setData and onClick index it with sling_photo,
	 * so it must hold more than sling_photo entries.
	 */
	private List<Sling> mList = new ArrayList<>();
	/**
	 * Only assigned when position is not -1; getAlbum replaces its slings after a refresh.
	 */
	private DeliveredCapsule mDeliveredCapsule;


	private VideoView video;
	private ImageView ivPlay;
	private MediaController videoMediaController;
	private ProgressBar videoPbar;
	/**
	 * Backing list for CommentsAdapter, cleared and refilled on each successful getComment.
	 */
	private List<Comment> mCommentList = new ArrayList<>();
	private RelativeLayout rlCmtAndMsgCount;

	/**
	 * Sent with every request; taken from ApplicationGlobal for the album list, otherwise from the
	 * capsule's id.
	 */
	private String  album_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);

		// Without extras all three indexes stay 0, so the first stored capsule and its first sling
		// are shown.
		if (getIntent().getExtras() != null)
		{
			// a position of -1 means the delivered capsule album list is shown
			position = getIntent().getIntExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", 0);
			sling_photo = getIntent().getIntExtra("SLING_PHOTO_POSITION", 0);
			key = getIntent().getIntExtra("KEY", 0);
		}


		// Must run before setListener and getComment, because it creates the views, mPrefs, cd and
		// mProgressDialog and fills mList, which getComment indexes.
		initialise();

		setListener();

		// This dialog is dismissed by getComment's callbacks or by its offline branch.
		mProgressDialog.show();
		getComment();
	}


	private void initialise()
	{

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCaption = (TextView) findViewById(R.id.tvCaption);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvNumLikes = (TextView) findViewById(R.id.tvNumLikes);
		tvNumComments = (TextView) findViewById(R.id.tvNumComments);
		tvAddComment = (TextView) findViewById(R.id.tvAddComment);

		video = (VideoView) findViewById(R.id.video);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		videoPbar = (ProgressBar) findViewById(R.id.videoPbar);

		ivPic = (SimpleDraweeView) findViewById(R.id.ivPic);
		ivAlbumPick = (ImageView) findViewById(R.id.ivAlbumPick);
		ivLike = (ImageView) findViewById(R.id.ivLike);
		ivComment = (ImageView) findViewById(R.id.ivComment);
		etComment = (EditText) findViewById(R.id.etComment);
		lvCommentList = (FullyInflatedListView) findViewById(R.id.lvCommentList);
		rlCmtAndMsgCount=(RelativeLayout)findViewById(R.id.rlCmtAndMsgCount);
		rlHolder=(RelativeLayout)findViewById(R.id.rlHolder);


		cd = new ConnectionDetector(this);
		mPrefs = new MyPreferences(this);
		mProgressDialog = new TransparentProgressDialog(this);
		mGlobal = (ApplicationGlobal) getApplication();


		if (position == -1)
		{
			mList.clear();
			mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
			album_id = mGlobal.getDeliveredCapsuleId();
		}
		else
		{
			// The capsule's slings are copied one at a time, so mList is a separate list from the
			// capsule's own; getAlbum repeats this copy after a refresh.
			mDeliveredCapsule = mPrefs.returnDeliveredList().get(position);
			album_id = mDeliveredCapsule.getCapsule_id();

			mList.clear();
			for(int i=0; i<mDeliveredCapsule.getCapsule().size(); i++)
			{
				mList.add(mDeliveredCapsule.getCapsule().get(i));
			}
		}



		// Needs mList filled above; throws if sling_photo is outside the list.
		setData(sling_photo);



		// When playback ends the video is stopped and hidden and the thumbnail, counters and play
		// icon reappear.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                      {
                                          @Override
                                          public void onCompletion(MediaPlayer mp)
                                          {
                                              video.stopPlayback();
                                              video.setVisibility(View.GONE);
                                              ivAlbumPick.setVisibility(View.VISIBLE);
                                              rlCmtAndMsgCount.setVisibility(View.VISIBLE);
                                              ivPlay.setVisibility(View.VISIBLE);
                                          }
                                      });

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        @Override
                                        public void onPrepared(MediaPlayer mp)
                                        {
                                            // The spinner is hidden as soon as the media is ready
                                            // to play.
                                            videoPbar.setVisibility(View.GONE);
                                        }
                                    });

        // Returning false leaves the platform's default error handling in place after the spinner
        // is hidden.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener()
                                     {
                                         @Override
                                         public boolean onError(MediaPlayer mp, int what, int extra)
                                         {
                                             videoPbar.setVisibility(View.GONE);
                                             return false;
                                         }
                                     });
	}


	private void setListener()
	{
		tvBack.setOnClickListener(this);
		tvAddComment.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		tvNumLikes.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		rlHolder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
            case R.id.tvBack:
                super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.rlHolder:
			{
				// The sling is serialised with Gson and passed as "jsonObject", so PreviewActivity
				// receives the whole sling rather than an index; ivPlay below does the same.
				Intent intent = new Intent(this, PreviewActivity.class);
				intent.putExtra("jsonObject", new Gson().toJson(mList.get(sling_photo)));
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			}

            case R.id.ivPlay:
            {
                Intent newIntent= new Intent(this,PreviewActivity.class);
                newIntent.putExtra("jsonObject", new Gson().toJson(mList.get(sling_photo)));
                startActivity(newIntent);
                overridePendingTransition(0, 0);

                break;
            }

            case R.id.ivLike:
                // The dialog shown here is dismissed by postLike's error branches or by getAlbum
                // after a successful like.
                mProgressDialog.show();
                postLike();
                break;

            case R.id.tvNumLikes:
                // PersonLikedAlbum gets the album id and the sling id to list who liked this
                // sling.
                Intent i = new Intent(this, PersonLikedAlbum.class);
                i.putExtra("ALBUM_ID", album_id);
                i.putExtra("REF_ID", mList.get(sling_photo).getId());
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                break;

            case R.id.tvAddComment:
                // Whitespace-only input counts as empty, but the text later sent is the untrimmed
                // field content.
                if (!etComment.getText().toString().trim().equals(""))
                {
                    mProgressDialog.show();
                    postComment();
                }
                else
                {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                }
                break;
        }
	}

	/**
	 * The parameter is a sling index into mList and shadows the capsule field of the same name. A
	 * liked value of "0" shows the normal icon; any other value shows the pressed one.
	 */
	private void setData(int position)
	{
		if (mList.get(position).getLiked().equals("0"))
			ivLike.setImageResource(R.drawable.like_normal);
		else
			ivLike.setImageResource(R.drawable.like_pressed);

		tvCaption.setText(mList.get(position).getMedia_text());
		tvName.setText(mList.get(position).getOwner_name());
		tvNumLikes.setText(mList.get(position).getLike_count());
		tvNumComments.setText(mList.get(position).getComment_count());
		tvTime.setText(mList.get(position).getPublish_date());

		// if media type is video then set play icon on it
		if(mList.get(position).getMedia_type().equals("VIDEO"))
            ivPlay.setVisibility(View.VISIBLE);
        else
            ivPlay.setVisibility(View.GONE);

		// An empty owner thumbnail URL leaves the avatar view unchanged.
		if(!mList.get(position).getOwner_thumb().equals(""))
		    ivPic.setImageURI(Uri.parse(mList.get(position).getOwner_thumb()));

		// URLs containing "timthumb" get the screen width appended as a query parameter, e.g. a
		// 1080-pixel-wide screen loads "<url>&w=1080". media_thumb is checked first, then
		// media_url; otherwise media_thumb is loaded as it is.
		if (mList.get(position).getMedia_thumb().contains("timthumb"))
		{
			Picasso
					.with(this)
					.load(mList.get(position).getMedia_thumb() + "&w=" + getScreenWidth())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);
		}
		else if (mList.get(position).getMedia_url().contains("timthumb"))
		{
			Picasso
					.with(this)
					.load(mList.get(position).getMedia_url() + "&w=" + getScreenWidth())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);
		}
		else
		{
			Picasso
					.with(this)
					.load(mList.get(position).getMedia_thumb())
					.placeholder(R.drawable.placeholder_photo_rectangle)
					.into(ivAlbumPick);

		}



	}

	/**
	 * Response code "0" means success, "4" an expired login, and any other code shows the server's
	 * message; the dialog is dismissed in every outcome, including a thrown exception.
	 */
	private void getComment()
	{
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("ref_id", new TypedString(mList.get(sling_photo).getId()));
		data.addPart("ref_type", new TypedString("Sling"));
		data.addPart("album_id", new TypedString(album_id));

		if (cd.isConnectingToInternet())
		{
			Rest_Client.get().getComment(data, new Callback<PojoGetComment>()
			{
				@Override
				public void success(PojoGetComment pojoLogin, Response response)
				{
					try
					{
						if (pojoLogin.getResponse_code().equals("0"))
						{
							mCommentList.clear();
							mCommentList.addAll(pojoLogin.getResponse_data().getComments());

							// A new adapter is built on each load instead of notifying the old
							// one.
							mAdapter = new CommentsAdapter(CommentActivity.this, mCommentList);
							lvCommentList.setAdapter(mAdapter);

						}
						else if (pojoLogin.getResponse_code().equals("4"))
						{
							cd.loginExpiredDialog();
						}
						else
							Toast.makeText(CommentActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					mProgressDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error)
				{
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
				}
			});
		}
		else
		{
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}

	}

	/**
	 * On success the input is cleared and both getComment and getAlbum run, each dismissing the
	 * shared dialog when it finishes, so the first to return hides it. Error paths dismiss it at
	 * once.
	 */
	private void postComment()
	{
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("ref_id", new TypedString(mList.get(sling_photo).getId()));
		data.addPart("ref_type", new TypedString("Sling"));
        data.addPart("album_id", new TypedString(album_id));
		data.addPart("text", new TypedString(etComment.getText().toString()));

		if (cd.isConnectingToInternet())
		{
			Rest_Client.get().postComment(data, new Callback<PojoLogin>()
			{
				@Override
				public void success(PojoLogin pojoLogin, Response response)
				{
					try
					{
						if (pojoLogin.getResponse_code().equals("0"))
						{
						    etComment.setText("");
                            // Reloads the list so the new comment appears, while getAlbum
                            // refreshes the comment count shown by setData.
                            getComment();
                            getAlbum();
						}
						else if (pojoLogin.getResponse_code().equals("4"))
						{
							cd.loginExpiredDialog();
							mProgressDialog.dismiss();
						}
						else
						{
							Toast.makeText(CommentActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void failure(RetrofitError error)
				{
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
				}
			});
		}
		else
		{
			mProgressDialog.dismiss();
			cd.showNoInternetDialog();
		}
	}

    /* ***************  Reload album slings and update the shown sling ****************** */
    private void getAlbum()
    {
        // Unlike the other requests, this one passes the token and album id as plain arguments
        // rather than as a multipart body.
        if (cd.isConnectingToInternet())
        {
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), album_id, new Callback<PojoGetAlbumSling>()
            {
                @Override
                public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response)
                {
                    try
                    {
                        if (pojoGetAlbumSling.getResponseCode().equals("0"))
                        {
							// For the album list the new slings are stored first and mList is then
							// reread from preferences, so the screen matches what was saved.
							if(position == -1)
							{
								mPrefs.storeDeliveredCapsuleAlbumList(pojoGetAlbumSling.getResponseData().getSlings());
								mList.clear();
								mList.addAll(mPrefs.returnDeliveredCapsuleAlbumList());
							}
							else
							{
								// The refreshed slings replace the capsule's list, the capsule is
								// written into the stored delivered list at position and saved,
								// and mList is rebuilt from it.
								mDeliveredCapsule.getCapsule().clear();
								mDeliveredCapsule.setCapsule(pojoGetAlbumSling.getResponseData().getSlings());
								mPrefs.returnDeliveredList().set(position, mDeliveredCapsule);

								List<DeliveredCapsule> list = mPrefs.returnDeliveredList();
								for (int i = 0; i < list.size(); i++)
								{
									if (i == position)
										list.set(i, mDeliveredCapsule);
								}
								mPrefs.storeDeliveredList(list);

								mList.clear();
								for(int i=0; i<mDeliveredCapsule.getCapsule().size(); i++)
								{
									mList.add(mDeliveredCapsule.getCapsule().get(i));
								}
							}

                            // Redraws the same index; this relies on the refreshed album still
                            // having a sling at sling_photo.
                            setData(sling_photo);
                        }
                        else if (pojoGetAlbumSling.getResponseCode().equals("4"))
                        {
                            cd.loginExpiredDialog();
                        }
                        else
                            Toast.makeText(CommentActivity.this, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error)
				{
                    // Dismissed before the error is logged and the toast shown, so a failed
                    // refresh never leaves the dialog up.
                    mProgressDialog.dismiss();
                    Log.e("RetrofitError", error.toString());
                    cd.showRetrofitErrorToast();
                }
            });
        }
        else
        {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    // Function To Like Clicked Photo
	private void postLike()
	{
		// Maps the current state to the "unlike" flag: liked "0" sends "n" (add a like), "1" sends
		// "y" (remove it), and any other value is sent unchanged.
		String unlike = mList.get(sling_photo).getLiked();
		if (unlike.equals("0"))
			unlike = "n";
		else if (unlike.equals("1"))
			unlike = "y";

		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
		data.addPart("ref_id", new TypedString(mList.get(sling_photo).getId()));
		data.addPart("ref_type", new TypedString("Sling"));
        data.addPart("album_id", new TypedString(album_id));
        data.addPart("unlike", new TypedString(unlike));

		if (cd.isConnectingToInternet())
		{
			Rest_Client.get().post_like(data, new Callback<PojoLogin>()
			{
				@Override
				public void success(PojoLogin pojoLogin, Response response)
				{
					try
					{
						if (pojoLogin.getResponse_code().equals("0"))
						{
							// The icon is flipped from the state held in mList before the request;
							// getAlbum then redraws it from the server's value through setData.
							if (mList.get(sling_photo).getLiked().equals("0"))
								ivLike.setImageResource(R.drawable.like_pressed);
							else
								ivLike.setImageResource(R.drawable.like_normal);

							getAlbum();
						}
						else if (pojoLogin.getResponse_code().equals("4"))
						{
							// An expired login shows the dialog from cd and hides the progress
							// dialog, since getAlbum will not run.
							cd.loginExpiredDialog();
							mProgressDialog.dismiss();
						}
						else
						{
							Toast.makeText(CommentActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error)
				{
					cd.showRetrofitErrorToast();
					mProgressDialog.dismiss();
				}
			});
		}
		else
		{
            cd.showNoInternetDialog();
			mProgressDialog.dismiss();
		}
	}

	// To Get Screen Width
	private int getScreenWidth()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth(); // deprecated
		}
		return width;
	}
}
