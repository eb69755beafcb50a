/*
 * Shows a preview screen for picked photos and videos, where the user can caption each one, delete
 * items, edit images in an external editor and go on to sending. The strip's list `filePath` and
 * the caption records in `mData` are kept in step by path string, and `pathOfImage` marks the item
 * shown in the large preview. Before the selection changes or the screen is left, the typed
 * caption is written into the matching `mData` record. The records are then published to
 * `ApplicationGlobal` so the camera and later screens see them. When a live capsule id is set, a
 * multipart upload body is also built and stored there.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.hyber.R;
import com.belneza.hyber.adapters.PicPreviewListAdapter;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.MediaFileWithCaptionClass;
import com.belneza.hyber.utilities.modalclasses.TutorialScreenStatus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class PicPreviewActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView ivPickPreview, ivAddRecipient, ivAddTime, ivPlay,
			ivEditOverlay, ivAddRecipientOverlay;
	private EditText etAddComment;
	private TextView tvCancel, tvEdit, tvDelete;
	private VideoView video;
	private MediaController videoMediaController;
	/**
	 * Absolute path of the item in the large preview, or "" until `setData` matches one; play,
	 * edit, delete and caption saving all act on it.
	 */
	private String pathOfImage = "";
	private HListView hlvImagesGallery;
	/**
	 * Backs the horizontal strip: paths in intent order plus a trailing "Add" entry whenever any
	 * path exists. `onItemClick` treats the last position as the add-more tile.
	 */
	private ArrayList<String> filePath = new ArrayList<String>();
	private MyPreferences mPrefs;
	private RelativeLayout rlBlackOverlay;
	private InputMethodManager imm;
	private TutorialScreenStatus status;
	private PicPreviewListAdapter mAdapter;
	/**
	 * Request code passed to the editor and checked again in `onActivityResult`.
	 */
	private static int RESULT_EDIT_IMAGE = 1;
	private ArrayList<String> list = new ArrayList<String>();

	private ApplicationGlobal mGlobal;
	/**
	 * One caption record per media file, matched to `filePath` by path. It starts as a copy of the
	 * global list so captions survive a round trip to the camera screen.
	 */
	private List<MediaFileWithCaptionClass> mData = new ArrayList<MediaFileWithCaptionClass>();
	/**
	 * Filled only by `createMultiPartForCapsule`, from the global list.
	 */
	private List<MediaFileWithCaptionClass> mediaFiles = new ArrayList<MediaFileWithCaptionClass>();

	private MultipartTypedOutput multipartTypedOutput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_click_layout);

		initialise();
		setlisteners();
		setData();
	}

	private void initialise() {
		ivPickPreview = (ImageView) findViewById(R.id.ivPickPreview);
		ivAddRecipient = (ImageView) findViewById(R.id.ivAddRecipient);
		ivAddTime = (ImageView) findViewById(R.id.ivAddTime);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		mPrefs = new MyPreferences(this);

		video = (VideoView) findViewById(R.id.video);
		video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				ivPlay.setVisibility(View.VISIBLE);

			}
		});
		etAddComment = (EditText) findViewById(R.id.etAddComment);
		hlvImagesGallery = (HListView) findViewById(R.id.hlvImagesGallery);
		hlvImagesGallery.setSelector(R.color.transparent);
		rlBlackOverlay = (RelativeLayout) findViewById(R.id.rlBlackOverlay);
		ivEditOverlay = (ImageView) findViewById(R.id.ivEditOverlay);
		ivAddRecipientOverlay = (ImageView) findViewById(R.id.ivAddRecipientOverlay);
		// Records kept from an earlier visit are copied in first, so `setData` only appends paths
		// that have no record yet.
		mGlobal = (ApplicationGlobal) getApplication();
		if (mGlobal.getmFileList() != null
				&& mGlobal.getmFileList().size() > 0) {
			mData.clear();
			mData.addAll(mGlobal.getmFileList());
		}

		// The tutorial overlay appears only on the first visit; the flag is saved at once, so it
		// stays hidden later even if this overlay is never tapped.
		status = mPrefs.getScreenData();
		if (!status.getPickPreviewActivity().equals("y")) {
			status.setPickPreviewActivity("y");
			mPrefs.saveScreenData(status);
			rlBlackOverlay.setVisibility(View.VISIBLE);
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etAddComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the editor's own handling of the action in place; the
				// keyboard is only hidden for DONE.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					imm.hideSoftInputFromWindow(
							etAddComment.getWindowToken(), 0);
				}
				return false;
			}
		});

	}

	private void setData() {
		list = (ArrayList<String>) getIntent().getSerializableExtra("FileList");
		filePath.clear();
		// Each path from the intent gets a record unless one already exists, in which case its
		// caption and thumbnail are kept.
		if (list.size() > 0) {
			for (String path : list) {
				filePath.add(path);
				boolean isExist = false;
				for (MediaFileWithCaptionClass item : mData) {
					if (path.equals(item.getFilePath().toString())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					MediaFileWithCaptionClass object = new MediaFileWithCaptionClass();
					object.setCaption("");
					object.setFilePath(new File(path));
					// Videos are recognised throughout by "VID" in the path, e.g.
					// ".../VID_0001.mp4". For them a mini thumbnail is written to a cache file and
					// later shown in place of the video.
					if (path.contains("VID")) {
						Bitmap bmThumbnail = ThumbnailUtils
								.createVideoThumbnail(path,
										MediaStore.Video.Thumbnails.MINI_KIND);
						File tempFile = getTempFile(bmThumbnail);
						object.setVideoThumb(tempFile);
					}
					mData.add(object);
				}
			}
			// Keeps exactly one "Add" tile at the end of the strip.
			if (!filePath.contains("Add"))
				filePath.add("Add");
		}

		mAdapter = new PicPreviewListAdapter(this, filePath);
		hlvImagesGallery.setAdapter(mAdapter);
		// The first strip entry is previewed. Its record is found by `File` equality; a video
		// shows its stored thumbnail with Edit disabled, while an image is decoded directly.
		File imgFile = new File(filePath.get(0));
		if (imgFile.exists()) {
			try {
				for (MediaFileWithCaptionClass item : mData) {
					if (imgFile.equals(item.getFilePath())) {
						etAddComment.setText(item.getCaption());
						pathOfImage = item.getFilePath().getAbsolutePath();
						if (pathOfImage.contains("VID")) {
							ivPlay.setVisibility(View.VISIBLE);
							tvEdit.setEnabled(false);
							Bitmap myBitmap = BitmapFactory.decodeFile(item
									.getVideoThumb().getAbsolutePath());
							ivPickPreview.setImageBitmap(myBitmap);
							break;
						}
						ivPlay.setVisibility(View.GONE);
						tvEdit.setEnabled(true);
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						ivPickPreview.setImageBitmap(myBitmap);
						break;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Compresses the bitmap as JPEG at quality 85 into a new "IMG_...jpg" temp file in the cache
	 * directory and also inserts it into the device's image store. Returns that file, or null
	 * after any exception or out-of-memory error.
	 */
	public File getTempFile(Bitmap bmp) {
		try {
			File file = getCacheDir();
			File returnFile = File.createTempFile("IMG_", ".jpg", file);
			OutputStream fOut = new FileOutputStream(returnFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			MediaStore.Images.Media.insertImage(getContentResolver(),
					returnFile.getAbsolutePath(), returnFile.getName(),
					returnFile.getName());
			return returnFile;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void setlisteners() {
		ivAddRecipient.setOnClickListener(this);
		ivAddTime.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		ivEditOverlay.setOnClickListener(this);
		ivAddRecipientOverlay.setOnClickListener(this);
		rlBlackOverlay.setOnClickListener(this);
		hlvImagesGallery.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel discards all picks and captions by clearing the global list, then returns to the
		// camera without a transition and finishes.
		case R.id.tvCancel:
			mGlobal.setmFileList(new ArrayList<MediaFileWithCaptionClass>());
			Intent i = new Intent(this, CameraActivity.class);

			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.ivPlay:
			video.setVisibility(View.VISIBLE);
			ivPlay.setVisibility(View.GONE);

			// A new controller is attached on each play tap; the completion listener set in
			// `initialise` brings the play button back.
			videoMediaController = new MediaController(this);
			video.setVideoPath(pathOfImage);
			videoMediaController.setMediaPlayer(video);
			video.setMediaController(videoMediaController);
			video.requestFocus();
			video.start();
			break;

		case R.id.rlBlackOverlay:
			rlBlackOverlay.setVisibility(View.GONE);
			break;

		case R.id.ivAddRecipient:

			// Saves the current caption before the records are published.
			for (MediaFileWithCaptionClass item : mData) {
				if (pathOfImage.equals(item.getFilePath().toString())) {
					item.setCaption(etAddComment.getText().toString());
					break;
				}
			}

			mGlobal.setmFileList(mData);
			// A non-empty live capsule id selects the capsule flow: the multipart body is built
			// from the list just published, then the delivery-time screen opens. Otherwise the
			// recipient screen opens. Neither branch finishes this activity.
			if (!mGlobal.getLiveCapsuleId().equals("")) {
				createMultiPartForCapsule();
				Intent i1 = new Intent(this, SetCapsuleDeliveryTimeActivity.class);
				i1.putExtra("KEY", "1");
				i1.putExtra("CAPSULE_NAME", mGlobal.getLiveCapsuleName());
				startActivity(i1);
				overridePendingTransition(0, 0);
				
				
			} else {
				Intent intent = new Intent(this, AddRecipientActivity.class);
				
				startActivity(intent);
				overridePendingTransition(0, 0);
			}

			break;

		case R.id.tvDelete:

			ivPlay.setVisibility(View.GONE);
			// More than one entry means at least one real item besides the "Add" tile.
			if (filePath.size() > 1) {
				if (!pathOfImage.equals("Add")) {
					String pathToRemove = pathOfImage;
					// After removal the selection moves to the entry that followed. With [a, b,
					// Add], deleting a selects b; deleting b selects "Add", which the step below
					// turns back into a.
					for (int j = 0; j < filePath.size(); j++) {
						if (filePath.get(j).equals(pathOfImage)) {
							pathOfImage = filePath.get(j + 1);
							filePath.remove(j);
							break;
						}
					}
					mAdapter = new PicPreviewListAdapter(this, filePath);
					hlvImagesGallery.setAdapter(mAdapter);

					for (MediaFileWithCaptionClass item : mData) {
						if (pathToRemove.equals(item.getFilePath().toString())) {
							mData.remove(item);
							break;
						}
					}

					// If the selection landed on the "Add" tile while real items remain, it moves
					// to the last real item, the one just before "Add".
					if (filePath.size() > 1 && pathOfImage.equals("Add")) {
						pathOfImage = filePath.get(filePath.indexOf("Add") - 1);
					}
					if (!pathOfImage.equals("Add")) {
						try {
							// Shows the newly selected item the same way `setData` does: caption
							// restored, thumbnail and disabled Edit for a video, decoded image
							// otherwise.
							for (MediaFileWithCaptionClass item : mData) {
								if (pathOfImage.equals(item.getFilePath()
										.toString())) {
									etAddComment.setText(item.getCaption());
									pathOfImage = item.getFilePath()
											.getAbsolutePath();
									if (pathOfImage.contains("VID")) {
										ivPlay.setVisibility(View.VISIBLE);
										tvEdit.setEnabled(false);
										Bitmap myBitmap = BitmapFactory
												.decodeFile(item.getVideoThumb()
														.getAbsolutePath());
										ivPickPreview.setImageBitmap(myBitmap);
									} else {

										ivPlay.setVisibility(View.GONE);
										tvEdit.setEnabled(true);
										Bitmap myBitmap = BitmapFactory
												.decodeFile(pathOfImage);
										ivPickPreview.setImageBitmap(myBitmap);
									}
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ivPickPreview.setImageResource(getResources().getColor(
								R.color.aviary_text_highlight_background_inner_pressed));
					}
				} else {
					Toast.makeText(this, "Select an image", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "No more items to delete",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvEdit:
			// Only real items are opened in the editor; Edit is already disabled while a video is
			// selected.
			if (!pathOfImage.equals("Add")) {
				Intent newIntent = new Intent(this, FeatherActivity.class);
				newIntent.setData(Uri.parse(pathOfImage));
				newIntent.putExtra("extra-api-key-secret",
						getResources().getString(R.string.aviaryId));
				startActivityForResult(newIntent, RESULT_EDIT_IMAGE);
			}
			break;
		// The overlay's buttons forward to the real ones through `performClick` and then hide the
		// overlay.
		case R.id.ivEditOverlay:
			tvEdit.performClick();
			rlBlackOverlay.setVisibility(View.GONE);
			break;
		case R.id.ivAddRecipientOverlay:
			ivAddRecipient.performClick();
			rlBlackOverlay.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stops any running video so it does not keep playing behind the newly selected item.
		if (video.getVisibility() == View.VISIBLE) {
			video.setVisibility(View.GONE);
			ivPickPreview.setVisibility(View.VISIBLE);
			video.stopPlayback();
		}
		// The last position is the "Add" tile. The caption is saved, the records published, and
		// the camera reopens with the current strip list. This screen finishes so it is rebuilt
		// from the global list on return.
		if (position == filePath.size() - 1) {
			for (MediaFileWithCaptionClass item : mData) {
				if (pathOfImage.equals(item.getFilePath().toString())) {
					item.setCaption(etAddComment.getText().toString());
					break;
				}
			}

			mGlobal.setmFileList(mData);

			Intent i = new Intent(this, CameraActivity.class);
			i.putExtra("PicPreviewList", filePath);
			startActivity(i);
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		File imgFile = new File(filePath.get(position));
		// The outgoing item's caption is stored before `pathOfImage` switches to the tapped item.
		for (MediaFileWithCaptionClass item : mData) {
			if (pathOfImage.equals(item.getFilePath().toString())) {
				item.setCaption(etAddComment.getText().toString());
				break;
			}
		}
		if (imgFile.exists()) {
			try {
				for (MediaFileWithCaptionClass item : mData) {
					if (imgFile.equals(item.getFilePath())) {

						etAddComment.setText(item.getCaption());
						pathOfImage = item.getFilePath().getAbsolutePath();
						if (pathOfImage.contains("VID")) {
							tvEdit.setEnabled(false);
							ivPlay.setVisibility(View.VISIBLE);
							Bitmap myBitmap = BitmapFactory.decodeFile(item
									.getVideoThumb().getAbsolutePath());
							ivPickPreview.setImageBitmap(myBitmap);
							break;

						}
						tvEdit.setEnabled(true);
						ivPlay.setVisibility(View.GONE);
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
								.getAbsolutePath());
						ivPickPreview.setImageBitmap(myBitmap);
						break;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edited image's file path replaces the old path in both filePath and the matching mData
		// entry, so later caption lookups and the upload use the edited file.
		if (resultCode == RESULT_OK && requestCode == RESULT_EDIT_IMAGE) {
			// The edit is applied only when the result carries an extras bundle; the returned
			// URI's path becomes the item's new path.
			Bundle extra = data.getExtras();
			if (null != extra) {
				Uri theURI = data.getData();
				ivPickPreview.setImageURI(theURI);
				if (filePath.contains(pathOfImage)) {
					for (MediaFileWithCaptionClass item : mData) {
						if (pathOfImage.equals(item.getFilePath().toString())) {
							item.setFilePath(new File(theURI.getPath()));
							break;
						}
					}
					filePath.set(filePath.indexOf(pathOfImage),
							theURI.getPath());
					pathOfImage = theURI.getPath();
				}
			}

			// The strip is rebuilt on every successful edit result, even when no path was
			// replaced.
			mAdapter = new PicPreviewListAdapter(this, filePath);
			hlvImagesGallery.setAdapter(mAdapter);
		}

	}

	/**
	 * Builds the capsule upload body from the global list and stores it back through `setData` for
	 * a later screen. Fixed fields come first and `album_id` last. Per-file parts are numbered by
	 * list index from 1: an image at index 0 and a video at index 1 give media1, caption1, media2,
	 * media2_thumb, caption2.
	 */
	private void createMultiPartForCapsule() {
		multipartTypedOutput = new MultipartTypedOutput();
		mediaFiles = mGlobal.getmFileList();
		multipartTypedOutput.addPart("AUTH",
				new TypedString(mPrefs.getAccessToken()));
		multipartTypedOutput.addPart("is_private", new TypedString("no"));
		multipartTypedOutput.addPart("is_monitored", new TypedString("no"));
		// `num_files` counts every list entry, including any whose path is skipped below.
		multipartTypedOutput.addPart("num_files",
				new TypedString(mediaFiles.size() + ""));
		multipartTypedOutput.addPart("album_pin", new TypedString("1"));
		for (int i = 0; i < mediaFiles.size(); i++) {
			// Entries whose path contains "Add" get no parts, but numbering still follows the
			// index, so a skipped entry leaves a gap in the part names.
			if (!mediaFiles.get(i).getFilePath().getAbsolutePath()
					.contains("Add")) {
				if (mediaFiles.get(i).getFilePath().toString().contains("VID")) {
					multipartTypedOutput.addPart("media" + (i + 1),
							new TypedFile("video/mp4", mediaFiles
									.get(i).getFilePath()));
					multipartTypedOutput.addPart(
							"media" + (i + 1) + "_thumb",
							new TypedFile("image/jpg", mediaFiles
									.get(i).getVideoThumb()));
				} else {
					multipartTypedOutput.addPart("media" + (i + 1),
							new TypedFile("image/jpg", mediaFiles
									.get(i).getFilePath()));
				}
				multipartTypedOutput.addPart("caption" + (i + 1),
						new TypedString(mediaFiles.get(i).getCaption()));
			}
		}
		multipartTypedOutput.addPart("album_id", new TypedString(
				mGlobal.getLiveCapsuleId()));
		mGlobal.setData(multipartTypedOutput);
	}
}
