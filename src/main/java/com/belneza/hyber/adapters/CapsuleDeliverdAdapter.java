/*
 * Backs a list of delivered capsules in which each row shows the sender's name, avatar and publish
 * date, plus a nested asymmetric grid of media thumbnails. The caption and the like/comment counts
 * appear only when the capsule holds a single item. The constructor copies the given list twice:
 * deliveredCapsuleList is what rows render and is replaced by refill or by ItemFilter results,
 * while mListFilter keeps the set that filtering searches. getView lays out grid tiles through
 * getMoreItems and wires taps that open album, full-screen, comment or liked-by screens. A tap on
 * the like icon shows a progress dialog and runs postLike, whose success triggers getAlbum to
 * refetch the album's slings, write them into this list and the list stored in MyPreferences, and
 * redraw.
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CommentActivity;
import com.belneza.hyber.activities.DeliveredCapsuleAlbumActivity;
import com.belneza.hyber.activities.FullScreenPhotoViewActivity;
import com.belneza.hyber.activities.PersonLikedAlbum;
import com.belneza.hyber.fragments.CapsuleFragment;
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

public class CapsuleDeliverdAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Rows currently rendered; publishResults swaps in a new list, so positions used by getView
     * and the callbacks count filtered rows.
     */
    private List<DeliveredCapsule> deliveredCapsuleList = new ArrayList<>();
    /**
     * Filled only in the constructor, so ItemFilter searches the list given at construction even
     * after refill.
     */
    private List<DeliveredCapsule> mListFilter = new ArrayList<>();
    /**
     * Rebuilt on every getView call because getMoreItems appends to it and the grid adapters for
     * that row read it.
     */
    private List<DemoItem> items;
    private ConnectionDetector cd;
    private MyPreferences mPrefs;
    private AsymmetricGridViewAdapter<DemoItem> asymmetricAdapter;
    private ListAdapter adapter;
    /**
     * Shown when the like icon is tapped; each outcome path of postLike and getAlbum dismisses it.
     */
    private TransparentProgressDialog mProgressDialog;
    private ApplicationGlobal mGlobal;
    private ItemFilter mFilter = new ItemFilter();


    /**
     * The context must be an Activity, since it is cast to one to reach the ApplicationGlobal.
     * Both lists are new, but the DeliveredCapsule objects inside them are shared with the caller.
     */
    public CapsuleDeliverdAdapter(Context context, List<DeliveredCapsule> mArrayList) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cd = new ConnectionDetector(context);
        mPrefs = new MyPreferences(context);
        mProgressDialog = new TransparentProgressDialog(context);
        mGlobal = (ApplicationGlobal) ((Activity) context).getApplication();
        deliveredCapsuleList.clear();
        deliveredCapsuleList.addAll(mArrayList);
        mListFilter.clear();
        mListFilter.addAll(mArrayList);
    }

    @Override
    public int getCount() {
        // Counts the current, possibly filtered, rows rather than the full set in mListFilter.
        return deliveredCapsuleList.size();
    }

    /**
     * getView reads rows straight from deliveredCapsuleList, not through this method.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // Final copy of the row index captured by the listeners below; inside the grid's item
        // listener it is the only way to reach the row, because that callback's own position
        // parameter shadows the outer one.
        final int pos = position;
        items = new ArrayList<>();

        // Standard view-holder reuse: inflate and look up children once, then recover them from
        // the tag on recycled views.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.info_item, null);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvCaption = (TextView) view.findViewById(R.id.tvCaption);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvNumLikes = (TextView) view.findViewById(R.id.tvNumLikes);
            holder.tvNumComments = (TextView) view.findViewById(R.id.tvNumComments);
            holder.ivPic = (SimpleDraweeView) view.findViewById(R.id.ivPic);
            holder.ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
            holder.ivLike = (ImageView) view.findViewById(R.id.ivLike);
            holder.ivComment = (ImageView) view.findViewById(R.id.ivComment);
            holder.ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
            holder.rlCmtAndMsgCount = (RelativeLayout) view.findViewById(R.id.rlCmtAndMsgCount);
            holder.llInfoItem = (LinearLayout) view.findViewById(R.id.llInfoItem);
            holder.agv = (AsymmetricGridView) view.findViewById(R.id.agv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Recycled views keep earlier visibility, so both branches set it explicitly. A liked
        // value of "0" means not liked and selects the normal heart, while any other value selects
        // the pressed one.
        if (deliveredCapsuleList.get(position).getCapsule().size() > 1) {
            holder.rlCmtAndMsgCount.setVisibility(View.GONE);
            holder.tvCaption.setVisibility(View.GONE);
        } else if (deliveredCapsuleList.get(position).getCapsule().size() == 1) {
            holder.rlCmtAndMsgCount.setVisibility(View.VISIBLE);
            holder.tvCaption.setVisibility(View.VISIBLE);
            holder.tvCaption.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getMedia_text());
            if (deliveredCapsuleList.get(position).getCapsule().get(0).getLiked().equals("0")) {
                holder.ivLike.setImageResource(R.drawable.like_normal);
            } else {
                holder.ivLike.setImageResource(R.drawable.like_pressed);
            }
        }


        // Fills items with one tile per capsule media item and, for three to five items, blank
        // padding tiles.
        getMoreItems(deliveredCapsuleList.get(position).getCapsule().size(), position);
        adapter = new DefaultListAdapter(context, holder.agv, items);
        asymmetricAdapter = (AsymmetricGridViewAdapter<DemoItem>) adapter;
        // The span values chosen in getMoreItems are sized for these four columns: one item spans
        // 4, two items span 2 each.
        holder.agv.setRequestedColumnCount(4);
        holder.agv.setRequestedHorizontalSpacing(Utils.dpToPx(context, 0));
        holder.agv.setAllowReordering(true);
        holder.agv.setDebugging(true);

        holder.tvName.setText(deliveredCapsuleList.get(position).getName());
        // Counts come from the first media item even when the count bar is hidden for multi-item
        // capsules.
        holder.tvNumLikes.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getLike_count());
        holder.tvNumComments.setText(deliveredCapsuleList.get(position).getCapsule().get(0).getComment_count());
        holder.tvTime.setText(deliveredCapsuleList.get(position).getPublish_date());

        // An empty picture URL falls back to the bundled user placeholder.
        if (!deliveredCapsuleList.get(position).getPicture_url().equals("")) {
            holder.ivPic.setImageURI(Uri.parse(deliveredCapsuleList.get(position).getPicture_url()));
        } else {
            holder.ivPic.setImageResource(R.drawable.placeholder_user_blue);
        }


        // The play badge shows only for a single-item capsule whose item is a VIDEO; albums never
        // show it.
        if (deliveredCapsuleList.get(position).getCapsule().size() == 1) {
            if (deliveredCapsuleList.get(position).getCapsule().get(0).getMedia_type().equals("VIDEO")) {
                holder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                holder.ivPlay.setVisibility(View.GONE);
            }
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }


        // Opens the liked-by screen for the album id and the first media item's id.
        holder.tvNumLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PersonLikedAlbum.class);
                i.putExtra("ALBUM_ID", deliveredCapsuleList.get(pos).getCapsule_id());
                i.putExtra("REF_ID", deliveredCapsuleList.get(position).getCapsule().get(0).getId());
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        });


        // The grid gets its own fresh adapter built on this row's items.
        holder.agv.setAdapter(new DefaultListAdapter(context, holder.agv, items));


        // Routes the row tap: more than one item opens the album screen with isPrivate "no". A
        // single private item ("y") opens full-screen view at photo 0 with isPrivate "y", and any
        // other single item opens the album screen. The static CapsuleFragment.reloadDeliveryList
        // flag is set first in every case.
        holder.llInfoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CapsuleFragment.reloadDeliveryList = true;

                if (deliveredCapsuleList.get(pos).getCapsule().size() > 1) {
                    Intent i = new Intent(context, DeliveredCapsuleAlbumActivity.class);
                    i.putExtra("ALBUM_POSITION", pos);
                    mGlobal.setIsPrivate("no");
                    context.startActivity(i);
                } else if (deliveredCapsuleList.get(pos).getCapsule().size() == 1) {
                    if (deliveredCapsuleList.get(pos).getIs_private().equals("y")) {
                        Intent intent = new Intent(context, FullScreenPhotoViewActivity.class);
                        intent.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", position);
                        intent.putExtra("SLING_PHOTO_POSITION", 0);
                        mGlobal.setIsPrivate("y");
                        context.startActivity(intent);
                    } else {
                        Intent i = new Intent(context, DeliveredCapsuleAlbumActivity.class);
                        i.putExtra("ALBUM_POSITION", pos);
                        mGlobal.setIsPrivate("no");
                        context.startActivity(i);
                    }
                }

            }
        });


        // Same routing as the row tap, so touching any tile opens the whole capsule; the tapped
        // tile's index is not used.
        holder.agv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CapsuleFragment.reloadDeliveryList = true;

                if (deliveredCapsuleList.get(pos).getCapsule().size() > 1) {
                    Intent i = new Intent(context, DeliveredCapsuleAlbumActivity.class);
                    i.putExtra("ALBUM_POSITION", pos);
                    mGlobal.setIsPrivate("no");
                    context.startActivity(i);
                } else if (deliveredCapsuleList.get(pos).getCapsule().size() == 1) {
                    if (deliveredCapsuleList.get(pos).getIs_private().equals("y")) {
                        Intent i = new Intent(context, FullScreenPhotoViewActivity.class);
                        i.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", pos);
                        i.putExtra("SLING_PHOTO_POSITION", 0);
                        mGlobal.setIsPrivate("y");
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, DeliveredCapsuleAlbumActivity.class);
                        i.putExtra("ALBUM_POSITION", pos);
                        mGlobal.setIsPrivate("no");
                        context.startActivity(i);
                    }
                }
            }
        });


        // The dialog stays up until the like request and the album refetch that follows it finish
        // or fail.
        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                postLike(pos);
            }
        });

        // Opens comments for this row's capsule, always on its first photo.
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("FULL_SCREEN_VIEW_ALBUM_POSITION", pos);
                intent.putExtra("SLING_PHOTO_POSITION", 0);
                context.startActivity(intent);

            }
        });

        return view;
    }

    /**
     * Replaces the rendered rows and redraws; mListFilter keeps the original set, so a later
     * filter searches that instead.
     */
    public void refill(List<DeliveredCapsule> newItems) {

        deliveredCapsuleList.clear();
        deliveredCapsuleList.addAll(newItems);
        notifyDataSetChanged();

    }


    /**
     * Builds the tile list for row pos from qty media items. With qty 1 there is one tile with
     * spans (4, 3), and with qty 2 there are two tiles with (2, 3). With qty 3, tiles 0 and 1 get
     * (2, 2) and tile 2 gets (1, 1), then 6 − 3 = 3 blank (1, 1) tiles follow. With qty 6 or more
     * the padding loop does not run, and qty 0 adds nothing.
     */
    private void getMoreItems(int qty, int pos) {


        int lastSpan = 1, lastSpanRow = 1;
        for (int i = 0; i < qty; i++) {


            if (qty > 2) {
                if (i == 0 || i == 1) {
                    lastSpan = 2;
                    lastSpanRow = 2;
                } else {
                    lastSpan = 1;
                    lastSpanRow = 1;
                }

            } else if (qty == 1) {
                lastSpan = 4;
                lastSpanRow = 3;
            } else if (qty == 2) {
                lastSpan = 2;
                lastSpanRow = 3;
            }

            // The third argument is the tile's index within the real items; padding tiles restart
            // it at 0.
            DemoItem item = new DemoItem(lastSpan, lastSpanRow, i);
            item.setUrls(deliveredCapsuleList.get(pos).getCapsule().get(i).getMedia_thumb());
            items.add(item);

        }

        // Padding reuses the last span values, which for qty above 2 are always (1, 1) because
        // only indices 0 and 1 get (2, 2).
        if (qty > 2) {
            for (int i = 0; i < 6 - qty; i++) {
                DemoItem item = new DemoItem(lastSpan, lastSpanRow, i);
                // An empty URL marks a padding tile with no media.
                item.setUrls("");
                items.add(item);

            }
        }
    }


    /**
     * Sends a like toggle for the row's first media item. A stored liked value of "0" becomes
     * unlike "n" and "1" becomes "y"; any other value is sent unchanged.
     */
    private void postLike(final int position) {

        String unlike = deliveredCapsuleList.get(position).getCapsule().get(0).getLiked();

        if (unlike.equals("0")) {
            unlike = "n";
        } else if (unlike.equals("1")) {
            unlike = "y";
        }


        MultipartTypedOutput data = new MultipartTypedOutput();
        // The request is multipart form data carrying the saved access token, the item id, a fixed
        // ref_type of "Sling" and the album id.
        data.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        data.addPart("ref_id", new TypedString(deliveredCapsuleList.get(position).getCapsule().get(0).getId()));
        data.addPart("ref_type", new TypedString("Sling"));
        data.addPart("album_id", new TypedString(deliveredCapsuleList.get(position).getCapsule_id()));
        data.addPart("unlike", new TypedString(unlike));


        if (cd.isConnectingToInternet()) {
            Rest_Client.get().post_like(data, new retrofit.Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {

                    try {
                        // Code "0" hands the dialog on to getAlbum, which dismisses it after
                        // refetching. Code "4" shows the login-expired dialog, and any other code
                        // shows the server's message.
                        if (pojoLogin.getResponse_code().equals("0")) {

                            getAlbum(position);


                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                            mProgressDialog.dismiss();
                        } else {

                            Toast.makeText(context, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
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
        } else {
            cd.showNoInternetDialog();
            mProgressDialog.dismiss();
        }

    }


    /**
     * Refetches the row's album slings after a like so that counts and liked state reflect the
     * server, then persists and redraws.
     */
    private void getAlbum(final int position) {
        if (cd.isConnectingToInternet()) {

            Rest_Client.get().getAlbumSlings(mPrefs.getAccessToken(), deliveredCapsuleList.get(position).getCapsule_id(), new Callback<PojoGetAlbumSling>() {
                @Override
                public void success(PojoGetAlbumSling pojoGetAlbumSling, Response response) {
                    try {
                        if (pojoGetAlbumSling.getResponseMessage().equals("success")) {

                            // The row's media list is cleared and then replaced with the slings
                            // from the response.
                            deliveredCapsuleList.get(position).getCapsule().clear();
                            deliveredCapsuleList.get(position).setCapsule(pojoGetAlbumSling.getResponseData().getSlings());
                            mPrefs.returnDeliveredList().set(position, deliveredCapsuleList.get(position));

                            // Keeps the stored list in step with the row's updated capsule,
                            // matching entries by capsule id.
                            List<DeliveredCapsule> l = mPrefs.returnDeliveredList();

                            for (int i = 0; i < l.size(); i++) {

                                // position counts the filtered rows; the saved list holds them all
                                if (l.get(i).getCapsule_id().equals(deliveredCapsuleList.get(position).getCapsule_id())) {
                                    l.set(i, deliveredCapsuleList.get(position));
                                }

                            }

                            // Writes the updated list back to preferences before the adapter
                            // redraws.
                            mPrefs.storeDeliveredList(l);
                            notifyDataSetChanged();


                        } else if (pojoGetAlbumSling.getResponseCode().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(context, pojoGetAlbumSling.getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after every success-path branch, including the caught exception.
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
     * Exposes ItemFilter so a search box can narrow rows by sender name.
     */
    public Filter getFilter() {

        return mFilter;

    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private class ViewHolder {
        TextView tvName, tvNumComments, tvTime, tvCaption, tvNumLikes;
        ImageView ivStatus, ivLike, ivComment, ivPlay;
        SimpleDraweeView ivPic;
        AsymmetricGridView agv;
        RelativeLayout rlCmtAndMsgCount;
        LinearLayout llInfoItem;

    }


    /**
     * Case-insensitive substring match on sender name over mListFilter. For example, "an" keeps a
     * row named "Dana". An empty constraint keeps every row, since any string contains "".
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Android runs this method on a worker thread, so it only builds a new list and leaves
            // the rendered one untouched.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<DeliveredCapsule> list = mListFilter;

            int count = list.size();
            final ArrayList<DeliveredCapsule> nlist = new ArrayList<DeliveredCapsule>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the rendered list by reference; later row positions,
            // likes and taps index into this filtered list.
            deliveredCapsuleList = (ArrayList<DeliveredCapsule>) results.values;
            notifyDataSetChanged();
        }

    }


}
