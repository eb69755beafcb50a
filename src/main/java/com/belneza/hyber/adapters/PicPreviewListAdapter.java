/*
 * Binds a list of file paths to rows that show either an "add more" icon or a rounded, square
 * preview of an image or video. The constructor copies the paths. Each `getView` call reuses a row
 * through its `ViewHolder` tag and then decodes, scales and rounds the file's bitmap again.
 */
package com.belneza.hyber.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.GetRoundCornerBitmap;

import java.io.File;
import java.util.ArrayList;

public class PicPreviewListAdapter extends BaseAdapter {
	/**
	 * Holds its own copy of the caller's paths, so later changes to the caller's list do not reach
	 * the adapter.
	 */
	private ArrayList<String> filePath = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context mContext;

	public PicPreviewListAdapter(Context context, ArrayList<String> filePath) {

        mContext = context;
		this.filePath.clear();
		this.filePath.addAll(filePath);

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

        // The count includes the "Add" entry when it is present in the paths.
        return filePath.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object and every id is 0, so callers index paths by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row looks up its two views once and stores them as the tag; a recycled row reads
		// them back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.images_gallery_list_item, parent, false);

			holder = new ViewHolder();
			holder.ivGalleryImage = (ImageView) convertView.findViewById(R.id.ivGalleryImage);
			holder.ivAddMoreImage = (ImageView) convertView.findViewById(R.id.ivAddMoreImage);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}


        // Only the exact, case-sensitive string "Add" selects the add-more tile.
        if(filePath.get(position).equals("Add")) {

            holder.ivAddMoreImage.setVisibility(View.VISIBLE);
            holder.ivGalleryImage.setVisibility(View.GONE);

        }else {

            holder.ivGalleryImage.setVisibility(View.VISIBLE);
            holder.ivAddMoreImage.setVisibility(View.GONE);


            String pictureFile = filePath.get(position);
            File imgFile = new File(pictureFile);
            // A missing file leaves the row empty, not with a recycled view's previous bitmap.
            holder.ivGalleryImage.setImageBitmap(null);
            if (imgFile.exists()) {
                // A failed decode or thumbnail yields null and the scale call then throws; the
                // catch leaves the row empty.
                try {
                    Bitmap imageBitmap = null;
                    // Any path containing "VID" anywhere, directory names included, takes the
                    // video-thumbnail branch.
                    if (pictureFile.contains("VID")) {
                        Bitmap bmThumbnail;
                        bmThumbnail = ThumbnailUtils.createVideoThumbnail(pictureFile, MediaStore.Video.Thumbnails.MICRO_KIND);
                        // Both sides use the same dimension, so the preview is square; the pixel
                        // value from `getDimension` is truncated, e.g. 80.6 becomes 80.
                        imageBitmap = Bitmap.createScaledBitmap(bmThumbnail, (int) mContext.getResources().getDimension(R.dimen.image), (int) mContext.getResources().getDimension(R.dimen.image), true);
                    } else {
                        // The file is decoded at full resolution on every bind, before it is
                        // scaled down.
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        imageBitmap = Bitmap.createScaledBitmap(myBitmap, (int) mContext.getResources().getDimension(R.dimen.image), (int) mContext.getResources().getDimension(R.dimen.image), true);
                    }
                    float radius = mContext.getResources().getDimension(R.dimen.round_corner);
                    holder.ivGalleryImage.setImageBitmap(GetRoundCornerBitmap.getRoundedCornerBitmap(imageBitmap, radius));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

		return convertView;
	}

	/**
	 * Caches the row's two image views so `findViewById` runs only when a row is inflated.
	 */
	private class ViewHolder {

		ImageView ivGalleryImage,ivAddMoreImage;

	}
}
