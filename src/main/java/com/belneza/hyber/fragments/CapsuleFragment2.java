/*
 * Shows a user's capsules in two tabs, live and delivered, each backed by a list that is first
 * filled from rows cached in preferences and then refreshed from the REST service. onCreateView
 * builds the views through initialise and setListener, then picks the starting tab from the
 * application object's capsule-created flag and starts the matching request. The flags isLive and
 * isDelivered decide which request a pull-down refresh runs, which adapter the search box filters,
 * and whether a finished response may change what is visible. Delivered capsules arrive in pages
 * counted by pageNo, while the live list is replaced whole on every response; isCapsule, cleared
 * in onPause, keeps new requests from being sent while the fragment is paused.
 */
package com.belneza.hyber.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CreateNewCapsule;
import com.belneza.hyber.adapters.CapsuleDeliverdAdapter;
import com.belneza.hyber.adapters.LiveCapsuleListAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.swipefortyseven.BaseSwipeListViewListener;
import com.belneza.hyber.utilities.swipefortyseven.SwipeListView;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.DeliveredCapsule;
import com.belneza.hyber.web.pojo.PojoGetCapsules;
import com.belneza.hyber.web.pojo.PojoGetDeliveredCapsulesInfo;
import com.belneza.hyber.web.pojo.PojoLiveDeliveredListItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for both tab labels and the create button, which onClick tells apart
 * by view id.
 */
public class CapsuleFragment2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View mRootview;
    private SwipeListView swipeListView;
    private PullToRefreshListView lvCapsulesDeliveredList;
    private LiveCapsuleListAdapter swipeAdapter;
    /**
     * Holds the last result of the live list's top-of-list check; onOpened turns pull-down refresh
     * back on only when this is true.
     */
    private boolean swipeEnabled;
    /**
     * Owned by the fragment and handed to the live adapter, so it is cleared and refilled in place
     * rather than replaced, which lets notifyDataSetChanged pick up new rows.
     */
    private List<PojoLiveDeliveredListItem> mLiveCapsuleList = new ArrayList<PojoLiveDeliveredListItem>();
    /**
     * Collects every delivered page loaded since the last page 0, and that whole list, not just
     * the latest page, is what gets cached in preferences.
     */
    private List<DeliveredCapsule> mDeliveredCapsuleList = new ArrayList<DeliveredCapsule>();
    private CapsuleDeliverdAdapter mDeliveredListAdapter;
    private SwipeRefreshLayout swipe;
    private MyPreferences mPrefs;
    /**
     * Stays true until the live tab is first tapped. That tap shows the cached live rows and
     * fetches fresh ones; later taps only switch visibility using the list already held.
     */
    private boolean firstTime;
    private TransparentProgressDialog mProgressDialog;
    private TextView tvLive, tvDelivered, tvNoData;
    private LinearLayout llCreateNew;
    private ConnectionDetector cd;
    private EditText etSearch;
    /**
     * isCapsule is true from initialise or onResume until onPause, and both fetch methods send
     * nothing while it is false. isLive and isDelivered are always set as opposites and name the
     * selected tab.
     */
    private boolean isCapsule, isLive, isDelivered;
    private ApplicationGlobal mGlobal;
    /**
     * Static, so every instance shares it; initialise resets it to false, and onResume reloads the
     * delivered list from preferences while it is true.
     */
    public static boolean reloadDeliveryList;
    /**
     * Index of the next delivered page to request. 0 means start over, which makes a successful
     * response clear the list first; each successful response adds one.
     */
    private int pageNo;
    private static int pageLimit = 7;

    /**
     * Inflates the layout before calling initialise, because initialise finds every view through
     * mRootview.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.capsule_fragment_47_swipe, container, false);
        initialise();
        setListener();
        // A capsule that was just created sends the user straight to the live tab; otherwise the
        // delivered tab, which initialise selects by default, stays selected.
        if (!mGlobal.isCapsuleCreated()) {

            // With a cached delivered list the cached rows show at once and the request updates
            // them in the background. With no cache, a progress dialog that cannot be cancelled
            // covers the wait until the callback dismisses it.
            if (mPrefs.returnDeliveredList().isEmpty()) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                setDeliveredData();
            }
            // pageNo is still 0 here, so this first response replaces the rows instead of
            // appending to them.
            getDeliveredCapsuleInfo();
        } else {
            // firstTime is left true on this path, so the first tap on the live tab still reloads
            // the cache and fetches again.
            mProgressDialog.show();
            getLiveCapsuleInfo();
            // The flags are set right after the request starts; Retrofit delivers the callback
            // later on the main thread, so isLive is already true when the callback checks it.
            isLive = true;
            isDelivered = false;
            lvCapsulesDeliveredList.setVisibility(View.GONE);
            llCreateNew.setVisibility(View.VISIBLE);
            // Uses the same tab styling as the live branch of onClick: the selected tab gets white
            // text and a small triangle below it, the other gets light blue text and no drawable.
            tvLive.setTextColor(getActivity().getResources().getColor(R.color.white));
            tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_triangle);
            tvDelivered.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return mRootview;
    }

    /**
     * Also sets the delivered tab as the default and creates the helpers, preferences and
     * application object that onCreateView reads as soon as this returns.
     */
    private void initialise() {
        isCapsule = true;
        firstTime = true;
        pageNo = 0;
        reloadDeliveryList = false;
        tvLive = (TextView) mRootview.findViewById(R.id.tvLive);
        tvDelivered = (TextView) mRootview.findViewById(R.id.tvDelivered);
        tvNoData = (TextView) mRootview.findViewById(R.id.tvNoData);
        llCreateNew = (LinearLayout) mRootview.findViewById(R.id.llCreateNew);
        swipeListView = (SwipeListView) mRootview.findViewById(R.id.lvSwipelist);
        // Sets the left swipe offset to the screen width in pixels minus the value150 dimension;
        // for example, a 1080-pixel-wide screen with that dimension at 450 pixels gives an offset
        // of 630.
        swipeListView.setOffsetLeft(getScreenWidth() - getResources().getDimension(R.dimen.value150));
        lvCapsulesDeliveredList = (PullToRefreshListView) mRootview.findViewById(R.id.lvCapsulesDeliveredList);
        // Starts with pull-from-end only, which loads the next page; a successful page-0 response
        // later switches the list to both directions.
        lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvCapsulesDeliveredList.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.normalPadding));
        etSearch = (EditText) mRootview.findViewById(R.id.etSearch);
        swipe = (SwipeRefreshLayout) mRootview.findViewById(R.id.swipe);
        swipe.setEnabled(true);
        swipe.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes the selected tab. The live tab always reloads the whole list, and the
                // delivered tab restarts at page 0 so the response replaces its rows.
                swipe.setRefreshing(true);
                if (isLive) {
                    getLiveCapsuleInfo();
                } else if (isDelivered) {
                    pageNo = 0;
                    getDeliveredCapsuleInfo();
                }
            }
        });
        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // Row positions, where -1 means none yet; together they keep at most one row open at a
            // time.
            int openItem = -1;
            int lastOpenedItem = -1;
            int lastClosedItem = -1;

            @Override
            public void onOpened(final int position, boolean toRight) {
                lastOpenedItem = position;
                // If another row is already open and the newly opened row is not the one that just
                // started closing, the old row is animated shut. Example: row 2 is open and the
                // user opens row 5; lastClosedItem is not 5, so row 2 closes and openItem becomes
                // 5.
                if (openItem > -1 && lastOpenedItem != lastClosedItem) {
                    swipeListView.closeAnimate(openItem);
                }
                openItem = position;
                // Turns pull-down refresh back on after onStartOpen turned it off, but only if the
                // live list was last seen scrolled to its top.
                if (swipeEnabled) swipe.setEnabled(true);
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
                lastClosedItem = position;
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                // Turns pull-down refresh off while a row slides, so the same drag cannot also
                // start a refresh.
                swipe.setEnabled(false);
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
            }

        });
        // These helpers are created after the list listeners are attached, which is fine because
        // the listeners only use them when they fire.
        cd = new ConnectionDetector(getActivity());
        mPrefs = new MyPreferences(getActivity());
        mProgressDialog = new TransparentProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mGlobal = (ApplicationGlobal) getActivity().getApplication();
        // Delivered is the default tab; onCreateView switches to live when a capsule was just
        // created.
        isLive = false;
        isDelivered = true;
        lvCapsulesDeliveredList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-down refresh is allowed only when the first row is at position 0 and its
                // top edge sits at the top of the list; when the list has no child views it stays
                // off.
                boolean enable = false;
                if (lvCapsulesDeliveredList != null && lvCapsulesDeliveredList.getRefreshableView().getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = firstVisibleItem == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lvCapsulesDeliveredList.getRefreshableView().getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Unlike the live list's listener, this one does not update swipeEnabled.
                swipe.setEnabled(enable);
            }
        });
        swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (swipeListView != null && swipeListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = swipeListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = swipeListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Stored so that onOpened can restore the refresh state once a row swipe ends.
                swipeEnabled = enable;
                swipe.setEnabled(enable);
            }
        });

        lvCapsulesDeliveredList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Either pull direction runs the same request with the current pageNo, which after
                // each successful response points at the following page.
                getDeliveredCapsuleInfo();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters whichever adapter is on screen. Either adapter may still be null if its
                // data has not loaded yet, and then typing filters nothing.
                if (isLive && swipeAdapter != null) {
                    swipeAdapter.getFilter().filter(s.toString());
                } else if (isDelivered && mDeliveredListAdapter != null) {
                    mDeliveredListAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the search icon while the box has text and shows it again once the box is
                // empty.
                if (s.toString().length() > 0) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                }
            }
        });

    }

    private void setListener() {
        // Must run after initialise, because the views it wires up are found there.
        tvLive.setOnClickListener(this);
        tvDelivered.setOnClickListener(this);
        llCreateNew.setOnClickListener(this);
        lvCapsulesDeliveredList.setOnItemClickListener(this);
    }

    /**
     * Handles the create button, which needs no state, and the two tabs, each of which sets the
     * flags, restyles both labels and then shows its list, the no-data text, or a request in
     * progress.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreateNew:
                Intent i = new Intent(getActivity(), CreateNewCapsule.class);
                startActivity(i);
                // Passing 0 for both animations opens the create screen with no transition.
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.tvLive:
                isLive = true;
                isDelivered = false;
                lvCapsulesDeliveredList.setVisibility(View.GONE);
                llCreateNew.setVisibility(View.VISIBLE);
                tvLive.setTextColor(getActivity().getResources().getColor(R.color.white));
                tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_triangle);
                tvDelivered.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
                tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (firstTime) {
                    firstTime = false;
                    // Cached live rows show at once, and the dialog appears only when the cache is
                    // empty; the request runs in both cases.
                    if (mPrefs.returnLiveList().isEmpty()) {
                        mProgressDialog.show();
                    } else {
                        setLiveCapsuleData();
                    }
                    getLiveCapsuleInfo();
                } else {
                    // Later taps send no request; they only restore visibility from the list
                    // already held.
                    if (mLiveCapsuleList.isEmpty()) {
                        tvNoData.setVisibility(View.VISIBLE);
                        swipeListView.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                        swipeListView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.tvDelivered:
                isLive = false;
                isDelivered = true;
                // Closes any open live row before the live list is hidden.
                swipeListView.closeOpenedItems();
                llCreateNew.setVisibility(View.GONE);
                swipeListView.setVisibility(View.GONE);
                tvDelivered.setTextColor(getActivity().getResources().getColor(R.color.white));
                tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_triangle);
                tvLive.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
                tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A null adapter means no delivered cache or response has been shown yet, so a
                // request starts behind the progress dialog; otherwise the list already held is
                // shown as it is.
                if (mDeliveredListAdapter == null) {
                    mProgressDialog.show();
                    getDeliveredCapsuleInfo();
                } else {
                    if (mDeliveredCapsuleList.isEmpty()) {
                        tvNoData.setVisibility(View.VISIBLE);
                        swipeListView.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        swipeListView.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the request only while there is a connection and isCapsule is true. Without a
     * connection, the dialog and spinner are cleared before the no-internet dialog appears.
     */
    private void getLiveCapsuleInfo() {
        if (cd.isConnectingToInternet()) {
            if (isCapsule) {
                // Sends the stored access token and the device's current UTC offset in seconds,
                // taken from getTimeZone.
                Rest_Client.get().getCapsules(mPrefs.getAccessToken(),getTimeZone(), new Callback<PojoGetCapsules>() {
                    @Override
                    public void success(PojoGetCapsules pojoGetCapsules, Response response) {
                        try {
                            // Response code "0" means success; "4" asks to sign in again and any
                            // other code shows the server's message.
                            if (pojoGetCapsules.getResponse_code().equals("0")) {
                                // Clears and refills the held list in place, so an existing
                                // adapter still points at it.
                                mLiveCapsuleList.clear();
                                mLiveCapsuleList.addAll(pojoGetCapsules.getResponse_data().getLive());
                                // Caches the new rows so that the next first visit can show them
                                // before the request returns.
                                mPrefs.storeLiveList(pojoGetCapsules.getResponse_data().getLive());
                                // After a capsule is created, the adapter is always rebuilt and
                                // the flag is reset, so later views open on the delivered tab.
                                // Otherwise the adapter is built once and then only notified of
                                // changes.
                                if (mGlobal.isCapsuleCreated()) {
                                    mGlobal.setCapsuleCreated(false);
                                    swipeAdapter = new LiveCapsuleListAdapter(getActivity(), mLiveCapsuleList);
                                    swipeListView.setAdapter(swipeAdapter);
                                } else if (swipeAdapter == null) {
                                    swipeAdapter = new LiveCapsuleListAdapter(getActivity(), mLiveCapsuleList);
                                    swipeListView.setAdapter(swipeAdapter);
                                } else {
                                    swipeAdapter.notifyDataSetChanged();
                                }
                                // Visibility changes only if the live tab is still selected, so a
                                // response that arrives after switching to delivered does not
                                // cover that list.
                                if (isLive) {
                                    if (!mLiveCapsuleList.isEmpty()) {
                                        tvNoData.setVisibility(View.GONE);
                                        swipeListView.setVisibility(View.VISIBLE);
                                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                                    } else {
                                        tvNoData.setVisibility(View.VISIBLE);
                                        swipeListView.setVisibility(View.GONE);
                                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                                    }
                                }

                            } else if (pojoGetCapsules.getResponse_code().equals("4")) {
                                cd.loginExpiredDialog();
                            } else {
                                Toast.makeText(getActivity(), pojoGetCapsules.getResponse_message(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // An exception thrown while reading a malformed response is printed
                            // and swallowed, and the lines after the try still clear the dialog
                            // and spinner.
                            e.printStackTrace();
                        }
                        mProgressDialog.dismiss();
                        swipe.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        cd.showRetrofitErrorToast();
                        swipe.setRefreshing(false);
                    }
                });
            }
        } else {
            mProgressDialog.dismiss();
            swipe.setRefreshing(false);
            cd.showNoInternetDialog();
        }
    }

    private void getDeliveredCapsuleInfo() {
        if (cd.isConnectingToInternet()) {
            if (isCapsule) {
                // Sends pageNo as a string, where "0" asks for the first page.
                Rest_Client.get().getDeliveredCapsules(mPrefs.getAccessToken(),getTimeZone(), String.valueOf(pageNo), new Callback<PojoGetDeliveredCapsulesInfo>() {
                    @Override
                    public void success(PojoGetDeliveredCapsulesInfo pojoGetDeliveredCapsulesInfo, Response response) {
                        try {
                            if (pojoGetDeliveredCapsulesInfo.getResponse_code().equals("0")) {
                                // A page-0 response replaces all rows and allows pulling from both
                                // ends, which also brings back pull-from-end if an earlier empty
                                // page had turned it off.
                                if (pageNo == 0) {
                                    mDeliveredCapsuleList.clear();
                                    lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // Any other page is appended; for example, pages 0 and 1 with 5
                                // rows each leave 10 rows and pageNo at 2.
                                mDeliveredCapsuleList.addAll(pojoGetDeliveredCapsulesInfo.getResponse_data().getDelivered());
                                // Caches the whole accumulated list, so a reopened fragment shows
                                // every page loaded so far.
                                mPrefs.storeDeliveredList(mDeliveredCapsuleList);
                                if (mDeliveredListAdapter == null) {
                                    mDeliveredListAdapter = new CapsuleDeliverdAdapter(getActivity(), mDeliveredCapsuleList);
                                    lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
                                } else {
                                    mDeliveredListAdapter.refill(mDeliveredCapsuleList);
                                }
                                // Ends the pull animation before the mode may change below.
                                lvCapsulesDeliveredList.onRefreshComplete();
                                // An empty page means there is nothing further, so pulling from
                                // the end is turned off until page 0 is loaded again.
                                if (pojoGetDeliveredCapsulesInfo.getResponse_data().getDelivered().size() == 0) {
                                    lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                if(isDelivered){
                                    if (!mDeliveredCapsuleList.isEmpty()) {
                                        tvNoData.setVisibility(View.GONE);
                                        swipeListView.setVisibility(View.GONE);
                                        lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoData.setVisibility(View.VISIBLE);
                                        swipeListView.setVisibility(View.GONE);
                                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                                    }
                                }
                                // Advances only on response code "0", so after an error code or a
                                // failure the same page is requested again next time.
                                pageNo++;
                            } else if (pojoGetDeliveredCapsulesInfo.getResponse_code().equals("4")) {
                                cd.loginExpiredDialog();
                            } else {
                                Toast.makeText(getActivity(), pojoGetDeliveredCapsulesInfo.getResponse_message(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // These run after every success callback, including error codes and caught
                        // exceptions, so the dialog and both spinners never stay up.
                        mProgressDialog.dismiss();
                        swipe.setRefreshing(false);
                        lvCapsulesDeliveredList.onRefreshComplete();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or conversion failure leaves pageNo and the rows unchanged and
                        // only clears the loading indicators.
                        cd.showRetrofitErrorToast();
                        mProgressDialog.dismiss();
                        swipe.setRefreshing(false);
                        lvCapsulesDeliveredList.onRefreshComplete();
                    }
                });
            }

        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
            swipe.setRefreshing(false);
            lvCapsulesDeliveredList.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Clearing isCapsule keeps either fetch method from sending a request while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isCapsule = false;
    }

    /**
     * Sets isCapsule again so fetches can run, and reloads the delivered rows from preferences
     * when the static flag asks for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isCapsule = true;
        // Turns pull-down refresh back on, since the scroll or swipe listeners may have left it
        // off.
        swipe.setEnabled(true);
        // pageNo is kept, so the next delivered page goes on after the rows shown.
        // Reloads only when asked, when no capsule was just created (that case goes to the live
        // tab), and when the delivered tab is selected. This assigns a new list object, so
        // mDeliveredCapsuleList no longer is the list the adapter was built with unless refill
        // copies it.
        if (reloadDeliveryList && !mGlobal.isCapsuleCreated() && isDelivered) {
            mDeliveredCapsuleList = mPrefs.returnDeliveredList();
            if (mDeliveredListAdapter == null) {
                mDeliveredListAdapter = new CapsuleDeliverdAdapter(getActivity(), mDeliveredCapsuleList);
                lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
            } else {
                mDeliveredListAdapter.refill(mDeliveredCapsuleList);
            }
            // Shows the delivered list and hides the live one without changing tvNoData.
            swipeListView.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the cached live rows into the held list and always builds a new adapter; the only
     * caller is the first live-tab tap, and only when the cache is not empty.
     */
    private void setLiveCapsuleData() {
        mLiveCapsuleList.clear();
        mLiveCapsuleList.addAll(mPrefs.returnLiveList());
        swipeAdapter = new LiveCapsuleListAdapter(getActivity(), mLiveCapsuleList);
        swipeListView.setAdapter(swipeAdapter);
        if (!mLiveCapsuleList.isEmpty()) {
            tvNoData.setVisibility(View.GONE);
            swipeListView.setVisibility(View.VISIBLE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the cached delivered rows into the held list and builds a new adapter; onCreateView
     * calls it only when that cache is not empty.
     */
    private void setDeliveredData() {
        mDeliveredCapsuleList.clear();
        mDeliveredCapsuleList.addAll(mPrefs.returnDeliveredList());
        mDeliveredListAdapter = new CapsuleDeliverdAdapter(getActivity(), mDeliveredCapsuleList);
        lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
        if (!mDeliveredCapsuleList.isEmpty()) {
            tvNoData.setVisibility(View.GONE);
            swipeListView.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        }
    }

    /**
     * Only the width in pixels is returned; height is computed and dropped. API 13 and later use
     * Display.getSize, older versions the deprecated getters.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = 0, height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        return width;
    }

    /**
     * Returns the default zone's current offset from UTC in whole seconds, daylight saving
     * included, as a decimal string; UTC+05:30 gives "19800" and UTC-04:00 gives "-14400".
     */
    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // getOffset returns milliseconds, so dividing by 1000 gives seconds; integer division
        // drops any fraction, and every real zone offset is a whole number of seconds anyway.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
        return String.valueOf(offsetFromUtc);
    }

}
