/*
 * Binds Sling items to list rows that show the owner's name and picture, caption, like and comment
 * counts, publish time, an album picture and a play marker for videos. Tapping the like count
 * opens the likers screen, and tapping the comment icon opens the comment screen. Tapping the like
 * icon shows a progress dialog, posts the like toggle, and on success reloads the album's slings.
 * The reload writes the new slings into the shared capsule and the stored delivered list, then
 * replaces the adapter's rows. Rows read static album_id, album_position and mDeliveredCapsule
 * from DeliveredCapsuleAlbumActivity, so those must be set before rows are bound or tapped.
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
import com.belneza.hyber.activities.DeliveredCapsuleAlbumActivity;
import com.belneza.hyber.activities.PersonLikedAlbum;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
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

public class DeliveredCapsuleAlbumListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The adapter keeps its own list, filled from the constructor argument; getAlbum later clears
     * it and refills it from the server response.
     */
    private List<Sling> mList = new ArrayList<Sling>();

    private Context mContext = null;
    /**
     * Screen width in pixels, measured once when the adapter is built.
     */
    private int width;
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;
    private ApplicationGlobal mGlobal;
    /**
     * The context must be an Activity, because the constructor casts it to reach the Application
     * and a click handler casts it for a transition; any other Context throws ClassCastException.
     */
    public DeliveredCapsuleAlbumListAdapter(Context mContext , List<Sling> list) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        cd = new ConnectionDetector(mContext);
        mPrefs = new MyPreferences(mContext);
        mProgressDialog = new TransparentProgressDialog(mContext);
        mGlobal = (ApplicationGlobal) ((Activity)mContext).getApplication();
        width = getScreenWidth();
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
        ViewHolder holder;


        // Inflates a row and looks up its views only when no recycled view is offered; otherwise
        // it reuses the holder stored in the view's tag.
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
        // A liked value of "0" shows the normal icon and any other value shows the pressed icon; a
        // null value throws here.
        if(mList.get(position).getLiked().equals("0")){
            holder.ivLike.setImageResource(R.drawable.like_normal);
        }
        else{
            holder.ivLike.setImageResource(R.drawable.like_pressed);
        }

        holder.tvName.setText(mList.get(position).getOwner_name());
        holder.tvCaption.setText(mList.get(position).getMedia_text());
        holder.tvNumLikes.setText(mList.get(position).getLike_count());
        holder.tvNumComments.setText(mList.get(position).getComment_count());
        holder.tvCaption.setText(mList.get(position).getMedia_text());
        holder.tvTime.setText(mList.get(position).getPublish_date());

        // An empty owner thumb sets a null uri, which clears the image the recycled row last showed.
        String thumb = mList.get(position).getOwner_thumb();
        holder.ivPic.setImageURI(thumb.equals("") ? null : Uri.parse(thumb));
        // Picks the picture URL. If the media thumb contains "timthumb", a width parameter is
        // appended, e.g. a 1080-pixel screen gives thumb + "&w=1080". Otherwise, if the media URL
        // contains "timthumb", that URL gets the same suffix. Failing both, the plain thumb is
        // loaded unchanged.
        if (mList.get(position).getMedia_thumb().contains("timthumb")) {
            Picasso.with(mContext).load(mList.get(position).getMedia_thumb() + "&w=" + getScreenWidth())
                    .placeholder(R.drawable.placeholder_photo_rectangle).into(holder.ivAlbumPick);
        } else if (mList.get(position).getMedia_url().contains("timthumb")) {
            Picasso.with(mContext).load(mList.get(position).getMedia_url() + "&w=" + getScreenWidth())
                    .placeholder(R.drawable.placeholder_photo_rectangle).into(holder.ivAlbumPick);
        } else {
            Picasso.with(mContext).load(mList.get(position).getMedia_thumb())
                    .placeholder(R.drawable.placeholder_photo_rectangle).into(holder.ivAlbumPick);
        }if(DeliveredCapsuleAlbumActivity.album_id.equals("0")){
            holder.rlCmtAndMsgCount.setVisibility(View.GONE);
        }

        // Only an exact, case-sensitive "VIDEO" shows the play marker.
        if(mList.get(position).getMedia_type().equals("VIDEO")){
            holder.ivPlay.setVisibility(View.VISIBLE);
        }else {
            holder.ivPlay.setVisibility(View.GONE);
        }

        holder.tvNumLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PersonLikedAlbum.class);
                // The likers screen gets the shared capsule id as ALBUM_ID and this row's sling id
                // as REF_ID.
                i.putExtra("ALBUM_ID", DeliveredCapsuleAlbumActivity.mDeliveredCapsule.getCapsule_id());
                i.putExtra("REF_ID", mList.get(position).getId());
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        });
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request; postLike and getAlbum dismiss it on
                // their outcome paths.
                mProgressDialog.show();
                postLike(position);
            }
        });
        
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CommentActivity.class);
                // The comment screen receives positions rather than ids: the album's index in the
                // stored delivered list and this sling's row index.
                intent.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION",DeliveredCapsuleAlbumActivity.album_position);
                intent.putExtra("SLING_PHOTO_POSITION",position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView ivPic;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivAlbumPick;
        ImageView ivPlay;
        TextView tvTime;
        TextView tvName;
        TextView tvCaption;
        TextView tvNumLikes;
        TextView tvNumComments;
        RelativeLayout rlCmtAndMsgCount;
    }
    /**
     * Turns the row's liked flag into the unlike field. "0" becomes "n", a request to like; "1"
     * becomes "y", a request to unlike. Any other value is sent as it stands.
     */
    private void postLike( int position){
        String unlike = mList.get(position).getLiked();
        if(unlike.equals("0")){
            unlike = "n";
        }else if(unlike.equals("1")){
            unlike = "y";
        }
        // Builds the multipart body with the access token, the sling id, the type "Sling", the
        // shared capsule id and the unlike flag.
        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("ref_id", new TypedString(mList.get(position).getId()));
        data.addPart("ref_type", new TypedString("Sling"));
        data.addPart("album_id", new TypedString(DeliveredCapsuleAlbumActivity.mDeliveredCapsule.getCapsule_id()));
        data.addPart("unlike", new TypedString(unlike));
        // Without connectivity no request is made, and the dialog is closed at once.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().post_like(data, new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        // Code "0" keeps the dialog open and chains to getAlbum, which dismisses
                        // it after the reload. Code "4" shows the expired-login dialog. Any other
                        // code shows the server's message.
                        if (pojoLogin.getResponse_code().equals("0")) {
                            getAlbum();
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                            mProgressDialog.dismiss();
                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(mContext, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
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
     * Reloads the slings of the shared capsule and pushes them into the shared capsule, the stored
     * delivered list and this adapter, in that order.
     */
    private void getAlbum() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), DeliveredCapsuleAlbumActivity.mDeliveredCapsule.getCapsule_id(), new Callback<PojoGetAlbumSling>() {
                @Override
                public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
                    try {
                        if (pojoGetAlbumSling.getResponseCode().equals("0")) {
                            // Clears the capsule's old slings, then sets the newly received list.
                            DeliveredCapsuleAlbumActivity.mDeliveredCapsule.getCapsule().clear();
                            DeliveredCapsuleAlbumActivity.mDeliveredCapsule.setCapsule(pojoGetAlbumSling.getResponseData().getSlings());
                            // Writes the updated capsule at album_position in the list returned by
                            // preferences. An album_position outside that list throws
                            // IndexOutOfBoundsException, which the catch swallows, so nothing
                            // further is stored or refreshed.
                            mPrefs.returnDeliveredList().set(DeliveredCapsuleAlbumActivity.album_position, DeliveredCapsuleAlbumActivity.mDeliveredCapsule);
                            List<DeliveredCapsule> list = mPrefs.returnDeliveredList();


                            // Fetches the delivered list again and places the shared capsule at
                            // album_position, so the list saved next holds the refreshed slings.
                            for (int i = 0; i < list.size(); i++) {
                                if (i == DeliveredCapsuleAlbumActivity.album_position) {
                                    list.set(i, DeliveredCapsuleAlbumActivity.mDeliveredCapsule);
                                }
                            }
                            // Saves the list back to preferences so the refreshed capsule
                            // persists.
                            mPrefs.storeDeliveredList(list);
                            // Replaces the rows with the same slings that were stored and calls
                            // notifyDataSetChanged, so getView rebinds like icons and counts.
                            mList.clear();
                            mList.addAll(pojoGetAlbumSling.getResponseData().getSlings());
                            notifyDataSetChanged();
                        } else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(mContext, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try/catch, so the dialog closes for every response code and
                    // also when the handling above throws.
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a network or conversion failure, the dialog is closed and the error is
                    // logged before the toast.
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
     * Returns the default display's width in pixels. It uses getSize on API 13 and above and the
     * older getWidth below that; both give the same number, e.g. 1080 on a 1080-pixel-wide screen.
     */
    private int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            columnWidth = point.x;
        } else {
            columnWidth = display.getWidth();
        }
        return columnWidth;
    }

}
