package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a photo or a video with the device's camera, or picks an image from the gallery, and
 * opens PicPreviewActivity with the paths as "FileList". Opened from the preview's add tile, it
 * gets that list as "PicPreviewList" and sends it back with the new file added.
 */
public class CameraActivity extends Activity implements View.OnClickListener {

    /**
     * The paths in the order they were added: entries from the preview come first, and the newly
     * taken or picked file comes last.
     */
    private ArrayList<String> mFiles = new ArrayList<String>();
    /**
     * The file the camera app is asked to write.
     */
    private File mPendingFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // This extra is present only when the preview's add tile opens this screen. On a fresh
        // start it is null and mFiles stays empty.
        ArrayList<String> previewList = (ArrayList<String>) getIntent().getSerializableExtra(Constants.KEY_PIC_PREVIEW_LIST);
        if (previewList != null) {
            // The preview appends its "Add" tile itself, so it is left out here.
            for (String path : previewList) {
                if (!path.equals("Add")) {
                    mFiles.add(path);
                }
            }
        }
        findViewById(R.id.tvPhoto).setOnClickListener(this);
        findViewById(R.id.tvVideo).setOnClickListener(this);
        findViewById(R.id.tvGallery).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPhoto:
                capture(MediaStore.ACTION_IMAGE_CAPTURE, Constants.JPEG_FILE_PREFIX, Constants.JPEG_FILE_SUFFIX);
                break;
            case R.id.tvVideo:
                // Videos are told apart by "VID" in the path.
                capture(MediaStore.ACTION_VIDEO_CAPTURE, Constants.CHECK_VIDEO + "_", ".mp4");
                break;
            case R.id.tvGallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        Constants.RESULT_LOAD_IMAGE);
                break;
            case R.id.tvCancel:
                finish();
                // A zero transition closes this screen without an animation. The same is done
                // after each hand-over below.
                overridePendingTransition(0, 0);
                break;
        }
    }

    private void capture(String action, String prefix, String suffix) {
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists.
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.CAMERA_DIR);
        dir.mkdirs();
        // The millisecond time in the name gives each capture its own file, e.g. prefix +
        // "<millis>" + ".jpg".
        mPendingFile = new File(dir, prefix + System.currentTimeMillis() + suffix);
        Intent intent = new Intent(action);
        // The camera app writes to this file, so on return the path comes from mPendingFile and
        // not from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPendingFile));
        startActivityForResult(intent, Constants.CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled or failed capture or pick, the screen stays open and mFiles is left
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // mPendingFile is set only by capture(). A camera result without it is ignored.
        if (requestCode == Constants.CAMERA_REQUEST && mPendingFile != null) {
            path = mPendingFile.getAbsolutePath();
        } else if (requestCode == Constants.RESULT_LOAD_IMAGE && data != null && data.getData() != null) {
            path = getPath(data.getData());
        }
        // If no path is found, for example when a media store row has no data, the screen stays
        // open.
        if (path != null) {
            mFiles.add(path);
            Intent i = new Intent(this, PicPreviewActivity.class);
            // The whole list is sent, so the preview shows the earlier files plus the new one.
            i.putExtra(Constants.KEY_CAMERA_LIST, mFiles);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The file path behind a picked image: a file Uri's own path, or the media store's data column.
     */
    private String getPath(Uri uri) {
        // A file Uri already carries the path. Any other Uri is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves the path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
