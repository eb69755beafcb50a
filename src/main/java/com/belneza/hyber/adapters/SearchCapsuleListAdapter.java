/*
 * Shows delivered capsules in a list, one row per capsule, and lets the user open, like and
 * comment on them. getView fills a row holder, has getMoreItems build a grid of thumbnail tiles
 * for that capsule's slings, and binds click handlers that store the chosen capsule on the
 * application object and in preferences before starting another screen. A like tap shows the
 * shared progress dialog and calls postLike, which sends the like and on success chains into
 * getAlbum. getAlbum reloads that album's slings, writes them into both this adapter's list and
 * the cached list in preferences, and redraws. The grid items live in a field that each getView
 * call rebuilds, so getMoreItems only works right after that reset.
 */
package com.belneza.hyber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CommentActivity;
import com.belneza.hyber.activities.DeliveredCapsuleActivity;
import com.belneza.hyber.activities.FullScreenPhotoViewActivity;
import com.belneza.hyber.activities.PersonLikedAlbum;
import com.belneza.hyber.utilities.asymmetricgridview.DemoItem;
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
import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Adapter for the capsule search list
 */
public class SearchCapsuleListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Adapter-owned copy of the capsules; the constructor and refill copy elements into it, so
     * later changes to a caller's list are not seen until refill is called.
     */
    private List<DeliveredCapsule> deliveredCapsuleList = new ArrayList<>();
    private ListAdapter adapter;
    private AsymmetricGridViewAdapter<DemoItem> asymmetricAdapter;
    /**
     * Grid tiles for the row being bound; replaced with a new empty list at the start of every
     * getView and filled by getMoreItems.
     */
    private List<DemoItem> items;
    private MyPreferences mPrefs;
    /**
     * One dialog shared by all rows; the like click shows it and every path through postLike and
     * getAlbum ends by dismissing it.
     */
    private TransparentProgressDialog mProgressDialog;
    private ConnectionDetector cd;
    private ApplicationGlobal mGlobal;

    /**
     * Constructor for receiving necessary parameters
     *
     * @param context               Storing global context
     * @param deliveredCapsuleList: Storing Delivered Capsule List for displaying
     */
    public SearchCapsuleListAdapter(Context context, List<DeliveredCapsule> deliveredCapsuleList) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        cd = new ConnectionDetector(context);
        mPrefs = new MyPreferences(context);
        mProgressDialog = new TransparentProgressDialog(context);
        // The context must be an Activity, since it is cast to reach the application object; any
        // other Context throws ClassCastException here.
        mGlobal = (ApplicationGlobal) ((Activity) context).getApplication();
        this.deliveredCapsuleList.clear();
        this.deliveredCapsuleList.addAll(deliveredCapsuleList);
    }

    @Override
    public int getCount() {
        return deliveredCapsuleList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Final copy of the position so the listeners created below can capture it; listeners are
        // rebound on every call, so a recycled row always acts on the capsule it now shows.
        final int pos = position;
        ViewHolder holder;
        View rowView;
        items = new ArrayList<>();
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.info_item, null);

            holder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            holder.tvCaption = (TextView) rowView.findViewById(R.id.tvCaption);
            holder.tvTime = (TextView) rowView.findViewById(R.id.tvTime);
            holder.tvNumLikes = (TextView) rowView.findViewById(R.id.tvNumLikes);
            holder.tvNumComments = (TextView) rowView.findViewById(R.id.tvNumComments);
            holder.ivPic = (SimpleDraweeView) rowView.findViewById(R.id.ivPic);
            holder.ivStatus = (ImageView) rowView.findViewById(R.id.ivStatus);
            holder.ivLike = (ImageView) rowView.findViewById(R.id.ivLike);
            holder.ivComment = (ImageView) rowView.findViewById(R.id.ivComment);
            holder.ivPlay = (ImageView) rowView.findViewById(R.id.ivPlay);
            holder.rlCmtAndMsgCount = (RelativeLayout) rowView.findViewById(R.id.rlCmtAndMsgCount);
            holder.llInfoItem = (LinearLayout) rowView.findViewById(R.id.llInfoItem);
            holder.agv = (AsymmetricGridView) rowView.findViewById(R.id.agv);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // Rows with several slings hide the caption and the like/comment counts, while
        // single-sling rows show them. Both branches set visibility explicitly because a recycled
        // row may still carry the other state. A row with zero slings matches neither branch.
        if (deliveredCapsuleList.get(position).getCapsule().size() > 1) {
            holder.rlCmtAndMsgCount.setVisibility(View.GONE);
            holder.tvCaption.setVisibility(View.GONE);

        } else if (deliveredCapsuleList.get(position).getCapsule().size() == 1) {
            holder.rlCmtAndMsgCount.setVisibility(View.VISIBLE);
            holder.tvCaption.setVisibility(View.VISIBLE);
            holder.tvCaption.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getMedia_text());

            // A liked value of "0" shows the normal heart; any other value shows the pressed one.
            if (deliveredCapsuleList.get(position).getCapsule().get(0).getLiked().equals("0")) {
                holder.ivLike.setImageResource(R.drawable.like_normal);
            } else {
                holder.ivLike.setImageResource(R.drawable.like_pressed);
            }
        }

        // Builds the tiles from this capsule's sling count, for example 3 slings give 3 real tiles
        // plus 3 empty padding tiles.
        getMoreItems(deliveredCapsuleList.get(position).getCapsule().size(), position);

        adapter = new DefaultListAdapter(context, holder.agv, items);
        asymmetricAdapter = (AsymmetricGridViewAdapter) adapter;

        // Four columns matches the spans chosen in getMoreItems, where a span of 4 fills one whole
        // row.
        holder.agv.setRequestedColumnCount(4);
        holder.agv.setRequestedHorizontalSpacing(Utils.dpToPx(context, 0));
        holder.agv.setAllowReordering(true);
        holder.agv.setDebugging(true);

        holder.tvName.setText(deliveredCapsuleList.get(position).getName());
        // Counts come from the first sling, so every capsule is expected to hold at least one
        // sling when it is bound.
        holder.tvNumLikes.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getLike_count());
        holder.tvNumComments.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getComment_count());
        holder.tvTime.setText(deliveredCapsuleList.get(position).getPublish_date());
        String url = deliveredCapsuleList.get(position).getPicture_url();
        // An empty picture URL clears the image with null instead of parsing an empty string into
        // a Uri.
        holder.ivPic.setImageURI(url.equals("") ? null : Uri.parse(url));

        // The play overlay appears only when the capsule has exactly one sling and its media type
        // is "VIDEO". Every other case hides it, which also resets recycled rows.
        if (deliveredCapsuleList.get(position).getCapsule().size() == 1) {
            if (deliveredCapsuleList.get(position).getCapsule().get(0).getMedia_type().equals("VIDEO")) {
                holder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                holder.ivPlay.setVisibility(View.GONE);
            }
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }

        // Tapping the like count opens PersonLikedAlbum for this album and the first sling's id,
        // then plays a slide-in transition.
        holder.tvNumLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_personLikedAlbum = new Intent(context, PersonLikedAlbum.class);
                i_personLikedAlbum.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                i_personLikedAlbum.putExtra("REF_ID", deliveredCapsuleList.get(pos).getCapsule().get(0).getId());
                context.startActivity(i_personLikedAlbum);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        });
        // Attaches the tiles built above; the grid shows exactly the items list made for this
        // position.
        holder.agv.setAdapter(new DefaultListAdapter(context, holder.agv, items));

        // Routing by sling count: with several slings, DeliveredCapsuleActivity opens with the
        // album id. With one private ("y") sling, the sling list goes to preferences and
        // FullScreenPhotoViewActivity opens at album position -1, photo 0. With one non-private
        // sling, DeliveredCapsuleActivity opens. With zero slings nothing happens. The capsule
        // name and id are set on the application object before each start call.
        holder.llInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deliveredCapsuleList.get(pos).getCapsule().size() > 1) {
                    Intent i_fullScreen = new Intent(context, DeliveredCapsuleActivity.class);
                    i_fullScreen.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                    mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                    mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                    context.startActivity(i_fullScreen);
                } else if (deliveredCapsuleList.get(pos).getCapsule().size() == 1) {
                    if (deliveredCapsuleList.get(pos).getIs_private().equals("y")) {
                        Intent i_fullScreen = new Intent(context, FullScreenPhotoViewActivity.class);
                        i_fullScreen.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", -1);
                        i_fullScreen.putExtra("SLING_PHOTO_POSITION", 0);
                        mGlobal.setIsPrivate("y");
                        mPrefs.storeDeliveredCapsuleAlbumList(deliveredCapsuleList.get(pos).getCapsule());
                        mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                        mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                        context.startActivity(i_fullScreen);
                    } else {
                        Intent i_fullScreen = new Intent(context, DeliveredCapsuleActivity.class);
                        i_fullScreen.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                        mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                        mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                        context.startActivity(i_fullScreen);
                    }
                }
            }
        });
        // Same routing as the row click, so tapping a grid tile and tapping the rest of the row
        // lead to the same screen.
        holder.agv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (deliveredCapsuleList.get(pos).getCapsule().size() > 1) {
                    Intent i_fullScreen = new Intent(context, DeliveredCapsuleActivity.class);
                    i_fullScreen.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                    mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                    mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                    context.startActivity(i_fullScreen);
                } else if (deliveredCapsuleList.get(pos).getCapsule().size() == 1) {
                    if (deliveredCapsuleList.get(pos).getIs_private().equals("y")) {
                        Intent i_fullScreen = new Intent(context, FullScreenPhotoViewActivity.class);
                        i_fullScreen.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", -1);
                        i_fullScreen.putExtra("SLING_PHOTO_POSITION", 0);
                        mGlobal.setIsPrivate("y");
                        mPrefs.storeDeliveredCapsuleAlbumList(deliveredCapsuleList.get(pos).getCapsule());
                        mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                        mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                        context.startActivity(i_fullScreen);
                    } else {
                        Intent i_fullScreen = new Intent(context, DeliveredCapsuleActivity.class);
                        i_fullScreen.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                        mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                        mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                        context.startActivity(i_fullScreen);
                    }
                }
            }
        });
        // The dialog is shown before the request starts; postLike and getAlbum are responsible for
        // dismissing it.
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                postLike(pos);
            }
        });

        // Opens comments for the first sling, album position -1 and photo 0. It stores the sling
        // list in preferences and the capsule name and id on the application object before
        // starting.
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_comment = new Intent(context, CommentActivity.class);
                i_comment.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", -1);
                i_comment.putExtra("SLING_PHOTO_POSITION", 0);
                mPrefs.storeDeliveredCapsuleAlbumList(deliveredCapsuleList.get(pos).getCapsule());
                mGlobal.setDeliveredCapsuleName(deliveredCapsuleList.get(pos).getName());
                mGlobal.setDeliveredCapsuleId(deliveredCapsuleList.get(pos).getCapsule_id());
                context.startActivity(i_comment);
            }
        });
        return rowView;
    }

    /**
     * Method for filling list on data addition or deletion
     * @param tempList: Updated list for filling
     */
    public void refill(List<DeliveredCapsule> tempList) {
        // Clears and refills the adapter's own list, then notifies the list view so every visible
        // row is rebound through getView.
        this.deliveredCapsuleList.clear();
        deliveredCapsuleList.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Setting Slings for each delivered capsule to grid view
     *
     * @param size: Setting no. of slings
     * @param pos:  Setting views for each sling(Capsule)
     */
    private void getMoreItems(int size, int pos) {
        // Spans keep their last assigned values after the loop, and the padding tiles below reuse
        // them.
        int span = 1;
        int spanRow = 1;
        for (int i = 0; i < size; i++) {
            // Layouts by count: 1 sling gives one tile spanning 4 columns and 3 rows. 2 slings
            // give two tiles of 2 by 3. More than 2 make slings 0 and 1 into 2 by 2 tiles and the
            // rest into 1 by 1 tiles.
            if (size > 2) {
                if (i == 0 || i == 1) {
                    span = 2;
                    spanRow = 2;
                } else {
                    span = 1;
                    spanRow = 1;
                }
            } else if (size == 1) {
                span = 4;
                spanRow = 3;
            } else if (size == 2) {
                span = 2;
                spanRow = 3;
            }
            DemoItem item = new DemoItem(span, spanRow, i);
            // Each real tile takes the thumbnail URL of the sling at the same index.
            item.setUrls(deliveredCapsuleList.get(pos).getCapsule().get(i).getMedia_thumb());
            items.add(item);
        }
        // Pads lists of 3 to 5 slings up to 6 tiles with empty-URL 1 by 1 tiles, for example 4
        // slings add 2 padding tiles. With 6 or more slings, 6 - size is at most 0, so nothing is
        // added. Padding tiles are numbered again from 0.
        if (size > 2) {
            for (int i = 0; i < (6 - size); i++) {
                DemoItem item = new DemoItem(span, spanRow, i);
                item.setUrls("");
                items.add(item);
            }
        }
    }

    /**
     * Like a sling, then reload its album
     *
     * @param position: Getting position of hit
     */
    private void postLike(final int position) {
        // Like state is read from the first sling only, matching the single-sling row that shows
        // the like button.
        String isLiked = deliveredCapsuleList.get(position).getCapsule().get(0).getLiked();

        // Maps the stored flag to the request's unlike field: "0" (not liked) sends "n", "1" sends
        // "y", and any other value is sent unchanged.
        if (isLiked.equals("0")) {
            isLiked = "n";
        } else if (isLiked.equals("1")) {
            isLiked = "y";
        }

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        // The request is multipart, with the access token from preferences as AUTH and the first
        // sling's id as ref_id, typed "Sling".
        multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        multipartTypedOutput.addPart("ref_id", new TypedString(deliveredCapsuleList.get(position).getCapsule().get(0).getId()));
        multipartTypedOutput.addPart("ref_type", new TypedString("Sling"));
        multipartTypedOutput.addPart("album_id", new TypedString(deliveredCapsuleList.get(position).getCapsule_id()));
        multipartTypedOutput.addPart("unlike", new TypedString(isLiked));

        // Offline, no request is made; the no-internet dialog appears and the progress dialog is
        // closed here.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().post_like(multipartTypedOutput,
                    new Callback<PojoLogin>() {
                        @Override
                        public void success(PojoLogin result, Response response) {
                            try {
                                // Code "0" leaves the dialog open and hands off to getAlbum, which
                                // closes it when the reload ends. Code "4" shows the login-expired
                                // dialog, and any other code shows the server message.
                                if (result.getResponse_code().equals("0")) {
                                    getAlbum(position);
                                } else if (result.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                    mProgressDialog.dismiss();
                                } else {
                                    Toast.makeText(context, result.getResponse_message(), Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Network or HTTP failures show the shared Retrofit error toast and
                            // close the dialog.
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
     * Getting the single album for updated like count
     *
     * @param position: Position for updating
     */
    private void getAlbum(final int position) {
        if (cd.isConnectingToInternet()) {
            // Reloads the whole album by capsule id so the row can show the updated like state and
            // counts.
            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), deliveredCapsuleList.get(position).getCapsule_id(),
                    new Callback<PojoGetAlbumSling>() {

                        @Override
                        public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
                            try {
                                // Success is decided by the response message equal to "success",
                                // while login expiry is decided by response code "4".
                                if (pojoGetAlbumSling.getResponseMessage().equals("success")) {
                                    // Empties the existing sling list, then the capsule takes the
                                    // server's new sling list.
                                    deliveredCapsuleList.get(position).getCapsule().clear();
                                    deliveredCapsuleList.get(position).setCapsule(pojoGetAlbumSling.getResponseData().getSlings());

                                    // Keeps the preferences cache in step: each cached capsule
                                    // with the same capsule id is replaced by the updated one, and
                                    // the list is saved back.
                                    final List<DeliveredCapsule> dataList = mPrefs.returnDeliveredList();
                                    for (int i = 0; i < dataList.size(); i++) {
                                        if (dataList.get(i).getCapsule_id().equals(deliveredCapsuleList.get(position).getCapsule_id())) {
                                            dataList.set(i, deliveredCapsuleList.get(position));
                                        }
                                    }

                                    mPrefs.storeDeliveredList(dataList);
                                    // Rebinds visible rows so the like icon and counts come from
                                    // the reloaded slings.
                                    notifyDataSetChanged();
                                } else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
                                    cd.loginExpiredDialog();
                                } else {
                                    Toast.makeText(context, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try/catch on every success callback, so the dialog
                            // closes even when parsing throws.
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
            // Offline here means the like was already sent but the reload is skipped; the dialog
            // closes and the no-internet dialog is shown.
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    /**
     * View holder for reference of views on list adapter
     */
    private class ViewHolder {
        /**
         * Views looked up once when a row is inflated and kept as the row's tag, so recycled rows
         * skip the findViewById calls.
         */
        TextView tvName, tvCaption, tvTime, tvNumLikes, tvNumComments;
        SimpleDraweeView ivPic;
        ImageView ivStatus;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivPlay;
        RelativeLayout rlCmtAndMsgCount;
        LinearLayout llInfoItem;
        AsymmetricGridView agv;
    }
}
