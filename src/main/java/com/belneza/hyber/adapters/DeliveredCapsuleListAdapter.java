/*
 * Binds a list of Sling entries to rows and handles taps on those rows. Each row shows the owner's
 * avatar and name, caption, publish time, like and comment counts, a media picture, and a play
 * badge for videos. A like tap shows the progress dialog and runs postLike, which posts the like
 * or unlike request. A success code of "0" then hands off to getAlbum, which refetches the album's
 * slings, saves them to preferences, replaces the adapter's copy and redraws. Both requests take
 * the album id from the ApplicationGlobal's delivered capsule id, and the dialog is closed by
 * whichever request ends the chain.
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CommentActivity;
import com.belneza.hyber.activities.DeliveredCapsuleActivity;
import com.belneza.hyber.activities.PersonLikedAlbum;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetAlbumSling;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.Sling;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class DeliveredCapsuleListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;
    private ApplicationGlobal mGlobal;
    /**
     * Holds the adapter's own copy. The constructor and getAlbum only clear and refill this list,
     * so the list object the caller passed in is never modified by them.
     */
    private List<Sling> mList = new ArrayList<Sling>();
    public DeliveredCapsuleListAdapter(Context context, List<Sling> list) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cd = new ConnectionDetector(context);
        mPrefs = new MyPreferences(context);
        mProgressDialog = new TransparentProgressDialog(context);
        // The context must be an Activity: it is cast here to reach the application, and later to
        // run a slide transition, so any other Context throws ClassCastException at construction.
        mGlobal = (ApplicationGlobal) ((Activity) mContext).getApplication();
        mList.clear();
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; its child views are cached in a
        // ViewHolder tag so later calls skip findViewById.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.delivered_capsule_album_list_item, parent, false);
            holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.ivPic);
            holder.ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            holder.ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
            holder.ivAlbumPick = (ImageView) convertView.findViewById(R.id.ivAlbumPick);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvCaption = (TextView) convertView.findViewById(R.id.tvCaption);
            holder.tvNumLikes = (TextView) convertView.findViewById(R.id.tvNumLikes);
            holder.tvNumComments = (TextView) convertView.findViewById(R.id.tvNumComments);
            holder.rlCmtAndMsgCount = (RelativeLayout) convertView.findViewById(R.id.rlCmtAndMsgCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the static album_id of DeliveredCapsuleActivity; when it is "0" the like and
        // comment count block is hidden.
        if(DeliveredCapsuleActivity.album_id.equals("0")){
            holder.rlCmtAndMsgCount.setVisibility(View.GONE);
        }
        // A liked value of "0" draws the normal like icon; any other value, including "1", draws
        // the pressed one.
        if(mList.get(position).getLiked().equals("0")){
            holder.ivLike.setImageResource(R.drawable.like_normal);
        }else{
            holder.ivLike.setImageResource(R.drawable.like_pressed);
        }
        holder.tvName.setText(mList.get(position).getOwner_name());
        holder.tvCaption.setText(mList.get(position).getMedia_text());
        holder.tvNumLikes.setText(mList.get(position).getLike_count());
        holder.tvNumComments.setText(mList.get(position).getComment_count());
        holder.tvCaption.setText(mList.get(position).getMedia_text());
        holder.tvTime.setText(mList.get(position).getPublish_date());
        // An empty thumb sets a null uri, which clears a recycled row's previous image.
        String thumb = mList.get(position).getOwner_thumb();
        holder.ivPic.setImageURI(thumb.equals("") ? null : Uri.parse(thumb));
        // Picks the picture URL in three steps. A media thumb containing "timthumb" gets "&w="
        // plus the screen width appended; otherwise a media URL containing "timthumb" gets the
        // same suffix; otherwise the plain media thumb is used. On a 1080-pixel-wide screen a
        // matching thumb t loads as t + "&w=1080".
        if(mList.get(position).getMedia_thumb().contains("timthumb")){
            Picasso.with(mContext)
                    .load(mList.get(position).getMedia_thumb() + "&w=" + getScreenWidth())
                    .placeholder(R.drawable.placeholder_photo_rectangle)
                    .into(holder.ivAlbumPick);
        }else{
            if(mList.get(position).getMedia_url().contains("timthumb")){
                Picasso.with(mContext)
                        .load(mList.get(position).getMedia_url() + "&w=" + getScreenWidth())
                        .placeholder(R.drawable.placeholder_photo_rectangle)
                        .into(holder.ivAlbumPick);
            }else{
                Picasso.with(mContext)
                        .load(mList.get(position).getMedia_thumb())
                        .placeholder(R.drawable.placeholder_photo_rectangle)
                        .into(holder.ivAlbumPick);
            }

        }

        // Both branches set the visibility, so a recycled row that last showed a video does not
        // keep its play badge for a photo.
        if(mList.get(position).getMedia_type().equals("VIDEO")){
            holder.ivPlay.setVisibility(View.VISIBLE);
        }else{
            holder.ivPlay.setVisibility(View.GONE);
        }

        // Opens the list of people who liked this sling, passing the capsule id from the global
        // state and this sling's id; the Activity cast is needed for the slide transition.
        holder.tvNumLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PersonLikedAlbum.class);
                i.putExtra("ALBUM_ID", mGlobal.getDeliveredCapsuleId());
                i.putExtra("REF_ID", mList.get(position).getId());
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        });
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, and postLike or getAlbum
                // dismisses it on every outcome, including thrown exceptions, network failure and
                // no connection.
                mProgressDialog.show();
                postLike(position);
            }
        });
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // Passes -1 as the album position and this row's index as the sling position to
                // CommentActivity.
                intent.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", -1);
                intent.putExtra("SLING_PHOTO_POSITION", position);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Maps the current liked flag to the unlike field: "0" becomes "n" and "1" becomes "y", while
     * any other value is sent unchanged. The multipart body also carries the access token, the
     * sling id as ref_id, the fixed ref_type "Sling" and the capsule id.
     */
    private void postLike(final int position) {
        String ref_type = "Sling";
        String unlike = mList.get(position).getLiked();
        if(unlike.equals("0")){
            unlike = "n";
        }else if(unlike.equals("1")){
            unlike = "y";
        }
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("ref_id", new TypedString(mList.get(position).getId()));
        data.addPart("ref_type", new TypedString(ref_type));
        data.addPart("album_id", new TypedString(mGlobal.getDeliveredCapsuleId()));
        data.addPart("unlike", new TypedString(unlike));
        // The form is built before the connectivity check, but nothing is sent offline; the
        // no-internet dialog is shown instead.
        if(cd.isConnectingToInternet()) {
            Rest_Client.get().post_like(data, new Callback<PojoLogin>() {

                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        // Code "0" means the change was accepted, and the whole album is refetched
                        // so counts and liked flags come from the server. Code "4" opens the
                        // expired-login dialog, and any other code shows the server's message. A
                        // thrown exception, such as from a null code, is only printed before the
                        // dialog closes.
                        if (pojoLogin.getResponse_code().equals("0")) {
                            getAlbum();
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                            mProgressDialog.dismiss();
                        } else {
                            Toast.makeText(mContext, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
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
        }else{
            cd.showNoInternetDialog();
            mProgressDialog.dismiss();
        }
    }
    /**
     * Refetches every sling of the global capsule id. On code "0" the new list is stored in
     * preferences first, then replaces the adapter's list before notifyDataSetChanged redraws the
     * rows. Code "4" and other codes are reported as in postLike. The dismissal sits after the try
     * block, so the dialog closes on each success outcome, and also on failure and when offline.
     */
    private void getAlbum(){
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), mGlobal.getDeliveredCapsuleId(), new Callback<PojoGetAlbumSling>() {
                @Override
                public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
                    try{
                        if(pojoGetAlbumSling.getResponseCode().equals("0")){
                            mPrefs.storeDeliveredCapsuleAlbumList(pojoGetAlbumSling.getResponseData().getSlings());
                            mList.clear();
                            mList.addAll(pojoGetAlbumSling.getResponseData().getSlings());
                            notifyDataSetChanged();
                        }else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
                            cd.loginExpiredDialog();
                        } else{
                            Toast.makeText(mContext, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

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

    /**
     * Returns the default display's width in pixels, which is used as the w value appended to
     * timthumb image URLs.
     */
    private int getScreenWidth(){
        int screenWidth;
        // API 13 and later fill a Point through getSize; older versions fall back to
        // Display.getWidth.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        //Find screen's width
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth=size.x;
        } else {
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }

    /**
     * Per-row cache of child views, stored as the row's tag in getView and reused when the row is
     * recycled.
     */
    private class ViewHolder {
        SimpleDraweeView ivPic;
        ImageView ivLike, ivComment, ivAlbumPick, ivPlay;
        TextView tvTime, tvName, tvCaption, tvNumLikes, tvNumComments;
        RelativeLayout rlCmtAndMsgCount;
    }
}
