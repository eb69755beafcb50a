/*
 * Shows the user's capsules in two tabs, Live and Delivered, with a search box and a first-run
 * tutorial overlay. Live capsules load in one request and are filtered locally as the user types.
 * Delivered capsules load page by page through pull-to-refresh, and a search action asks the
 * server and shows the matches in a separate list. Each loaded list is also stored in
 * MyPreferences, and that stored copy is shown first on the next visit while a fresh request runs.
 * The isLive and isDelivered flags decide which list, empty-state text and header styling are
 * visible, and the load callbacks check them before changing visibility.
 */
package com.belneza.hyber.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.activities.CreateNewCapsule;
import com.belneza.hyber.activities.MainActivity;
import com.belneza.hyber.adapters.CapsuleDeliverdAdapter;
import com.belneza.hyber.adapters.CapsuleListAdapter;
import com.belneza.hyber.adapters.SearchCapsuleListAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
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
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own click listener for the tabs, the create button and the tutorial overlay
 * views, and its own item listener for the delivered list; setListener wires all of them.
 */
public class CapsuleFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Public static flags that onResume reads and clears. Being static they outlive the fragment
     * instance, and initialise resets both to false on each new view.
     */
    public static boolean reloadDeliveryList;
    public static boolean reloadLiveList;
    private static int pageLimit = 7;
    private View mRootview;

    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;
    private ApplicationGlobal mGlobal;
    /**
     * Backing list for the Live tab. The live adapter is built over it, and its contents are
     * replaced on each successful load or on a live reload in onResume.
     */
    private List<PojoLiveDeliveredListItem> mLiveCapsuleList = new ArrayList<>();
    private TextView tvLive, tvDelivered, tvNoData;
    private LinearLayout llCreateNew, llBlackOverlay, llCreateNewOverlay, llMenu;
    private PullToRefreshListView lvLiveCapsuleList;
    private PullToRefreshListView lvCapsulesDeliveredList;
    private ListView lvSearchResultList;
    private ConnectionDetector cd;
    /**
     * isCapsule gates network requests and is false between onPause and onResume. isLive and
     * isDelivered name the visible tab and are always set as opposites. firstTime makes the first
     * tap on Live load cached data and fetch; later taps only toggle visibility.
     */
    private boolean isCapsule, isLive, isDelivered, firstTime;
    private CapsuleListAdapter mAdapter;
    private CapsuleDeliverdAdapter mDeliveredListAdapter;
    private SearchCapsuleListAdapter mSearchListAdapter;
    /**
     * Drives the tutorial cycle. It is created only after the three-second delay, so it may still
     * be null when the overlay is dismissed or the fragment detaches.
     */
    private Timer timer;
    /**
     * Accumulates delivered pages in order, and page 0 clears it. The delivered adapter receives
     * this list when it is created and again through refill.
     */
    private List<DeliveredCapsule> mDeliveredCapsuleList = new ArrayList<>();
    private EditText etSearch;
    private ImageView ivLiveOverlay, ivDeliveredOverlay, ivLiveOverlayText,
            ivDeliveredOverlayText;
    private Animation fadeInAnimation, fadeOutAnimation, fadeInAnimation2,
            fadeOutAnimation2;
    /**
     * Index of the next delivered page to request, sent as a string. It starts at 0, is reset to 0
     * by pull-down, and grows by one after each page that returns code "0".
     */
    private int pageNo;
    private View colorBg;

    private InputMethodManager imm;

    /**
     * Inflates the layout, binds views and listeners, then picks the starting tab from the
     * application's capsule-created flag. Without the flag it opens on Delivered and always
     * fetches page 0. With the flag it opens on Live, runs the tutorial if the global tutorial
     * value is "y", and fetches the live list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootview = inflater.inflate(R.layout.capsule_fragment, container,
                false);

        // initialise must run before setListener and before the branch below, because both use the
        // views and helpers it assigns.
        initialise();
        setListener();

        if (!mGlobal.isCapsuleCreated()) {
            // Stored delivered rows are shown at once. The blocking dialog is only needed when
            // nothing is stored to show while the request runs.
            if (mPrefs.returnDeliveredList().isEmpty()) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                setDeliveredData();
            }
            // The request runs in both cases, so cached rows are replaced by a fresh page 0 when
            // it succeeds.
            getDeliveredCapsuleInfo();
        } else {
            // The value is changed before the overlay is shown, so the tutorial appears once.
            // Dismissing stores "no", and only "y" starts it.
            if (mGlobal.getIsTut().equals("y")) {
                mGlobal.setIsTut("n");
                // The activity's menu and background are hidden and this fragment's copies are
                // shown so the black overlay can sit above them. Dismissal in onClick reverses all
                // four changes.
                MainActivity.colorbg.setVisibility(View.GONE);
                MainActivity.llMenu.setVisibility(View.GONE);
                colorBg.setVisibility(View.VISIBLE);
                llMenu.setVisibility(View.VISIBLE);
                llBlackOverlay.setVisibility(View.VISIBLE);
                llCreateNewOverlay.setVisibility(View.VISIBLE);
                // The three-second wait runs on a plain thread so the UI thread is not blocked.
                // During the wait only the create-new overlay is shown.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // The fragment may have been detached during the sleep. Without this
                            // check getActivity() would be null here. A tutorial dismissed during
                            // the sleep starts no cycle.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (llBlackOverlay.getVisibility() != View.VISIBLE)
                                            return;
                                        // A zero initial delay makes the first RemindTask step run
                                        // at once and then every 3000 ms, so each overlay stays up
                                        // for three seconds.
                                        timer = new Timer();
                                        timer.scheduleAtFixedRate(
                                                new RemindTask(), 0, 3000);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else {
                // Without the tutorial the dialog covers the live request; with it, the overlay
                // covers the screen instead.
                mProgressDialog.show();
            }

            getLiveCapsuleInfo();

            // The fragment switches to Live directly rather than through tvLive's click. firstTime
            // therefore stays true, and a later first tap on Live still runs its cache-and-fetch
            // path.
            isLive = true;
            isDelivered = false;
            lvCapsulesDeliveredList.setVisibility(View.GONE);
            llCreateNew.setVisibility(View.VISIBLE);
            // The active tab header gets white text with the small triangle under it. The other
            // tab gets light blue text and no drawable.
            tvLive.setTextColor(getActivity().getResources().getColor(
                    R.color.white));
            tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.small_triangle);
            tvDelivered.setTextColor(getActivity().getResources().getColor(
                    R.color.light_blue));
            tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return mRootview;
    }

    /**
     * Binds views, creates helpers and attaches the refresh, editor and text listeners. It resets
     * paging and the static reload flags, and sets the tab flags to Delivered; onCreateView
     * switches them to Live afterwards when needed.
     */
    private void initialise() {

        isCapsule = true;
        firstTime = true;
        pageNo = 0;

        reloadDeliveryList = false;
        reloadLiveList = false;

        tvLive = (TextView) mRootview.findViewById(R.id.tvLive);
        tvDelivered = (TextView) mRootview.findViewById(R.id.tvDelivered);
        tvNoData = (TextView) mRootview.findViewById(R.id.tvNoData);
        llCreateNew = (LinearLayout) mRootview.findViewById(R.id.llCreateNew);
        lvSearchResultList = (ListView) mRootview
                .findViewById(R.id.lvSearchResultList);
        lvLiveCapsuleList = (PullToRefreshListView) mRootview.findViewById(R.id.lvCapsulesList);
        // The live list only refreshes from the top because its data comes in a single request.
        // The delivered list allows both ends, and pull-up loads the next page.
        lvLiveCapsuleList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        lvCapsulesDeliveredList = (PullToRefreshListView) mRootview.findViewById(R.id.lvCapsulesDeliveredList);
        lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.BOTH);
        // The divider height comes from a dimension resource in pixels, and the cast truncates it
        // to int.
        lvCapsulesDeliveredList.getRefreshableView().setDividerHeight(((int) CapsuleFragment.this.getResources().getDimension(R.dimen.normalPadding)));

        etSearch = (EditText) mRootview.findViewById(R.id.etSearch);
        llBlackOverlay = (LinearLayout) mRootview
                .findViewById(R.id.llBlackOverlay);
        llCreateNewOverlay = (LinearLayout) mRootview
                .findViewById(R.id.llCreateNewOverlay);
        ivLiveOverlay = (ImageView) mRootview.findViewById(R.id.ivLiveOverlay);
        ivDeliveredOverlay = (ImageView) mRootview
                .findViewById(R.id.ivDeliveredOverlay);
        ivLiveOverlayText = (ImageView) mRootview
                .findViewById(R.id.ivLiveOverlayText);
        ivDeliveredOverlayText = (ImageView) mRootview
                .findViewById(R.id.ivDeliveredOverlayText);
        colorBg = mRootview.findViewById(R.id.colorBg);
        llMenu = (LinearLayout) mRootview.findViewById(R.id.llMenu);

        cd = new ConnectionDetector(getActivity());
        mPrefs = new MyPreferences(getActivity());
        mProgressDialog = new TransparentProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mGlobal = (ApplicationGlobal) getActivity().getApplication();

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in_for_view);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_out_for_view);


        isLive = false;
        isDelivered = true;

        //collection load more
        lvCapsulesDeliveredList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging. With pageNo at 0, the callback clears the list and
                // re-enables pull-up.
                pageNo = 0;
                getDeliveredCapsuleInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current pageNo, which the previous success already advanced,
                // so it loads the page after the last one shown.
                getDeliveredCapsuleInfo();
            }
        });

        //live load data
        lvLiveCapsuleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The live list has no paging, so any refresh reloads the whole list.
                getLiveCapsuleInfo();
            }
        });


        // Used to hide the soft keyboard when a search is submitted.
        imm = (InputMethodManager) getActivity().getSystemService(
                getActivity().INPUT_METHOD_SERVICE);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search key starts a server search, and it does so on either tab. Other
                // actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // hide virtual keyboard
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    // The dialog is shown before the request, and searchDeliveredCapsule dismisses
                    // it in its success, failure and no-connection paths.
                    mProgressDialog.show();
                    searchDeliveredCapsule();


                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
                return false;
            }
        });

        // Reacts to every edit of the search field, including the setText("") calls in onClick and
        // onResume.
        this.etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Live results are filtered locally through the adapter while typing. Delivered
                // results come from a server search instead.
                if (isLive && mAdapter != null) {
                    mAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty field drops the leading search icon; clearing the field restores it.
                if (s.toString().length() > 0) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
                    // On the Delivered tab, clearing the text leaves search mode by showing the
                    // paged list again in place of the results list.
                    if (isDelivered) {
                        lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
                        lvSearchResultList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Routes all tab, create and overlay clicks to onClick, and delivered-row taps to onItemClick.
     */
    private void setListener() {
        tvLive.setOnClickListener(this);
        tvDelivered.setOnClickListener(this);
        llCreateNew.setOnClickListener(this);
        lvCapsulesDeliveredList.setOnItemClickListener(this);
        llCreateNewOverlay.setOnClickListener(this);
        ivLiveOverlay.setOnClickListener(this);
        ivDeliveredOverlay.setOnClickListener(this);
        llBlackOverlay.setOnClickListener(this);
    }


    /**
     * Handles tab switches, opening the create screen, and dismissing the tutorial overlay. Each
     * overlay image branch first dismisses the tutorial if it is still visible, then replays a
     * click on the matching tab or create button, so the same handling runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llCreateNew:
                Intent i = new Intent(getActivity(), CreateNewCapsule.class);
                startActivity(i);
                // overridePendingTransition(0, 0) right after startActivity opens the new screen
                // with no transition animation.
                getActivity().overridePendingTransition(0, 0);
                break;

            case R.id.tvLive:
                // The text is cleared before the flags change, so when the field held text the
                // watcher runs with the old tab. Coming from Delivered, it shows the paged
                // delivered list, which the next lines hide again.
                etSearch.setText("");
                isLive = true;
                isDelivered = false;
                lvCapsulesDeliveredList.setVisibility(View.GONE);
                lvSearchResultList.setVisibility(View.GONE);
                llCreateNew.setVisibility(View.VISIBLE);

                tvLive.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.small_triangle);
                tvDelivered.setTextColor(getActivity().getResources().getColor(
                        R.color.light_blue));
                tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // The first visit shows the stored live list at once, or the dialog when none is
                // stored, and then fetches. Later visits use the list already loaded and only
                // toggle the list and the no-data text.
                if (firstTime) {

                    firstTime = false;

                    if (mPrefs.returnLiveList().isEmpty()) {
                        mProgressDialog.show();
                    } else {
                        setLiveCapsuleData();
                    }

                    getLiveCapsuleInfo();

                } else {
                    if (mLiveCapsuleList.isEmpty()) {
                        tvNoData.setVisibility(View.VISIBLE);
                        lvLiveCapsuleList.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        lvLiveCapsuleList.setVisibility(View.VISIBLE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.tvDelivered:
                // The text is cleared while isLive is still true, so an empty string goes to the
                // live adapter's filter and resets its filtering before the fragment leaves the
                // Live tab.
                etSearch.setText("");
                isLive = false;
                isDelivered = true;
                llCreateNew.setVisibility(View.GONE);
                lvLiveCapsuleList.setVisibility(View.GONE);

                tvDelivered.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                tvDelivered.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.small_triangle);
                tvLive.setTextColor(getActivity().getResources().getColor(
                        R.color.light_blue));
                tvLive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // A null adapter means no delivered page has been shown yet, so a fetch is needed.
                // Otherwise the tab shows what is already loaded without a request.
                if (mDeliveredListAdapter == null) {
                    mProgressDialog.show();
                    getDeliveredCapsuleInfo();
                } else {
                    if (mDeliveredCapsuleList.isEmpty()) {
                        tvNoData.setVisibility(View.VISIBLE);
                        lvLiveCapsuleList.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        lvLiveCapsuleList.setVisibility(View.GONE);
                        lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case R.id.llBlackOverlay:
                // Ends the tutorial: it restores the activity's menu and background, hides this
                // fragment's copies and the overlay, and stops the cycle.
                mGlobal.setIsTut("no");
                MainActivity.llMenu.setVisibility(View.VISIBLE);
                MainActivity.colorbg.setVisibility(View.VISIBLE);
                colorBg.setVisibility(View.GONE);
                llMenu.setVisibility(View.GONE);
                llBlackOverlay.setVisibility(View.GONE);
                // timer is null if the delayed start has not run yet; that start then finds the
                // overlay gone.
                if (timer != null) {
                    timer.cancel();
                }
                break;

            case R.id.ivLiveOverlay:
                // The dismissal runs only while the overlay is still visible; the tab click below
                // runs either way.
                if (llBlackOverlay.getVisibility() == View.VISIBLE) {
                    mGlobal.setIsTut("no");
                    MainActivity.llMenu.setVisibility(View.VISIBLE);
                    MainActivity.colorbg.setVisibility(View.VISIBLE);
                    colorBg.setVisibility(View.GONE);
                    llMenu.setVisibility(View.GONE);
                    llBlackOverlay.setVisibility(View.GONE);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                // performClick goes back through onClick, so the tab switch follows the same path
                // as a direct tap.
                tvLive.performClick();
                break;

            case R.id.ivDeliveredOverlay:
                if (llBlackOverlay.getVisibility() == View.VISIBLE) {
                    mGlobal.setIsTut("no");
                    MainActivity.llMenu.setVisibility(View.VISIBLE);
                    MainActivity.colorbg.setVisibility(View.VISIBLE);
                    colorBg.setVisibility(View.GONE);
                    llMenu.setVisibility(View.GONE);
                    llBlackOverlay.setVisibility(View.GONE);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                tvDelivered.performClick();
                break;

            case R.id.llCreateNewOverlay:
                if (llBlackOverlay.getVisibility() == View.VISIBLE) {
                    mGlobal.setIsTut("no");
                    MainActivity.llMenu.setVisibility(View.VISIBLE);
                    MainActivity.colorbg.setVisibility(View.VISIBLE);
                    colorBg.setVisibility(View.GONE);
                    llMenu.setVisibility(View.GONE);
                    llBlackOverlay.setVisibility(View.GONE);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                llCreateNew.performClick();
                break;

            default:
                break;

        }

    }

    /**
     * Fetches the full live list with the access token and the device UTC offset. On code "0" it
     * replaces the list, stores it, clears the capsule-created flag and rebuilds the adapter. Code
     * "4" shows the login-expired dialog, and any other code toasts the server message.
     */
    private void getLiveCapsuleInfo() {
        if (cd.isConnectingToInternet()) {
            // Nothing is sent while isCapsule is false, that is, between onPause and onResume.
            if (isCapsule) {

                Rest_Client.get().getCapsules(mPrefs.getAccessToken(),getTimeZone(), new Callback<PojoGetCapsules>() {
                    @Override
                    public void success(PojoGetCapsules pojoGetCapsules, Response response) {
                        // Any exception while reading the response is printed and swallowed. The
                        // dismiss and refresh-complete calls after the catch still run.
                        try {
                            if (pojoGetCapsules.getResponse_code().equals("0")) {

                                mLiveCapsuleList.clear();
                                mLiveCapsuleList
                                        .addAll(pojoGetCapsules
                                                .getResponse_data().getLive());
                                mPrefs.storeLiveList(pojoGetCapsules
                                        .getResponse_data().getLive());
                                // After a capsule is created the flag is reset. The adapter
                                // keeps a copy of the list, so it is rebuilt on every load.
                                mGlobal.setCapsuleCreated(false);
                                mAdapter = new CapsuleListAdapter(getActivity(), mLiveCapsuleList);
                                lvLiveCapsuleList.setAdapter(mAdapter);
                                // The data updates even when Delivered is visible, but the Live
                                // views are only switched in while Live is the current tab.
                                if (isLive) {
                                    if (!mLiveCapsuleList.isEmpty()) {
                                        tvNoData.setVisibility(View.GONE);
                                        lvLiveCapsuleList
                                                .setVisibility(View.VISIBLE);
                                        lvCapsulesDeliveredList
                                                .setVisibility(View.GONE);
                                    } else {
                                        tvNoData.setVisibility(View.VISIBLE);
                                        lvLiveCapsuleList
                                                .setVisibility(View.GONE);
                                        lvCapsulesDeliveredList
                                                .setVisibility(View.GONE);
                                    }
                                }
                            } else if (pojoGetCapsules.getResponse_code()
                                    .equals("4")) {
                                cd.loginExpiredDialog();
                            } else {
                                Toast.makeText(getActivity(),
                                        pojoGetCapsules.getResponse_message(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mProgressDialog.dismiss();
                        lvLiveCapsuleList.onRefreshComplete();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialog.dismiss();
                        cd.showRetrofitErrorToast();
                        lvLiveCapsuleList.onRefreshComplete();
                    }
                });

            }
        } else {
            // With no connection no callback will arrive, so the dialog and the pull spinner are
            // ended here before the no-internet dialog.
            mProgressDialog.dismiss();
            lvLiveCapsuleList.onRefreshComplete();
            cd.showNoInternetDialog();
        }

    }


    /**
     * Requests page pageNo of delivered capsules and appends it to the accumulated list. Example:
     * a fresh load sends "0", clears the list, appends the rows and sets pageNo to 1. The next
     * pull-up sends "1" and appends. If that page is empty, pull-up is switched off and pageNo
     * becomes 2 until a pull-down resets it to 0.
     */
    private void getDeliveredCapsuleInfo() {
        if (cd.isConnectingToInternet()) {
            if (isCapsule) {

                Rest_Client.get()
                        .getDeliveredCapsules(
                                mPrefs.getAccessToken(),
                                String.valueOf(pageNo), getTimeZone(),
                                new Callback<PojoGetDeliveredCapsulesInfo>() {
                                    @Override
                                    public void success(PojoGetDeliveredCapsulesInfo pojoGetDeliveredCapsulesInfo, Response response) {
                                        try {
                                            if (pojoGetDeliveredCapsulesInfo
                                                    .getResponse_code().equals(
                                                            "0")) {

                                                // Page 0 starts over, and pull-up is re-enabled in
                                                // case an earlier empty page turned it off.
                                                if (pageNo == 0) {
                                                    mDeliveredCapsuleList
                                                            .clear();
                                                    lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.BOTH);
                                                }

                                                mDeliveredCapsuleList
                                                        .addAll(pojoGetDeliveredCapsulesInfo
                                                                .getResponse_data()
                                                                .getDelivered());
                                                // The whole accumulated list is stored, so the
                                                // cached copy holds every page loaded so far and is
                                                // what the next start shows first.
                                                mPrefs.storeDeliveredList(mDeliveredCapsuleList);

                                                // The delivered adapter is created once and then
                                                // refilled, unlike the live adapter, which is
                                                // rebuilt on every load.
                                                if (mDeliveredListAdapter == null) {
                                                    mDeliveredListAdapter = new CapsuleDeliverdAdapter(
                                                            getActivity(),
                                                            mDeliveredCapsuleList);
                                                    lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
                                                } else {
                                                    mDeliveredListAdapter.refill(mDeliveredCapsuleList);
                                                }
                                                lvCapsulesDeliveredList.onRefreshComplete();
                                                // An empty page is taken as the end of the data:
                                                // pull up stops until page 0 is loaded again.
                                                if(pojoGetDeliveredCapsulesInfo.getResponse_data().getDelivered().size()==0){
                                                    lvCapsulesDeliveredList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                                }
                                                if (isDelivered) {
                                                    if (!mDeliveredCapsuleList
                                                            .isEmpty()) {
                                                        tvNoData.setVisibility(View.GONE);
                                                        lvLiveCapsuleList.setVisibility(View.GONE);
                                                        lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
                                                    } else {
                                                        tvNoData.setVisibility(View.VISIBLE);
                                                        lvLiveCapsuleList.setVisibility(View.GONE);
                                                        lvCapsulesDeliveredList.setVisibility(View.GONE);
                                                    }
                                                }
                                                // pageNo advances only on code "0", including when
                                                // the page is empty. Failures and other codes leave
                                                // it unchanged, so the next pull-up asks for the
                                                // same page.
                                                pageNo++;
                                            } else if (pojoGetDeliveredCapsulesInfo
                                                    .getResponse_code().equals("4")) {
                                                cd.loginExpiredDialog();
                                            } else {
                                                Toast.makeText(
                                                        getActivity(),
                                                        pojoGetDeliveredCapsulesInfo
                                                                .getResponse_message(),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mProgressDialog.dismiss();
                                        lvCapsulesDeliveredList.onRefreshComplete();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        cd.showRetrofitErrorToast();
                                        mProgressDialog.dismiss();
                                        lvCapsulesDeliveredList.onRefreshComplete();
                                    }
                                });
            }

        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
            lvCapsulesDeliveredList.onRefreshComplete();
        }

    }


    /**
     * Clearing isCapsule stops both load methods from sending requests until onResume sets it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();

        isCapsule = false;
    }

    /**
     * Resets search state on every return to the screen; paging goes on after the rows shown. It
     * then applies at most one reload flag, which other screens set through the public statics.
     * Delivered has priority when both flags are set, and the other flag stays set until a later
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Leaves search mode: the results list is hidden and the field is cleared. When Delivered
        // is the tab, the text watcher then shows the paged delivered list.
        lvSearchResultList.setVisibility(View.GONE);
        try {
            etSearch.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isCapsule = true;

        if (reloadDeliveryList) {
            reloadDeliveryList = false;
            // The delivered reload applies only when Delivered is the tab and the capsule-created
            // flag is not set. The reload flag has already been cleared either way.
            if (!mGlobal.isCapsuleCreated() && isDelivered) {
                // The field now refers to the list returned by the preferences rather than being
                // refilled in place, and later pages append to this list.
                mDeliveredCapsuleList = mPrefs.returnDeliveredList();
                if (mDeliveredListAdapter == null) {
                    mDeliveredListAdapter = new CapsuleDeliverdAdapter(getActivity(), mDeliveredCapsuleList);
                    lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
                } else {
                    mDeliveredListAdapter.refill(mDeliveredCapsuleList);
                }
                lvLiveCapsuleList.setVisibility(View.GONE);
                lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
            }
        } else if (reloadLiveList) {
            reloadLiveList = false;
            // The stored live list replaces the in-memory one and a new adapter is built.
            // Visibility is left as the current tab state already shows it.
            mLiveCapsuleList = mPrefs.returnLiveList();
            mAdapter = new CapsuleListAdapter(getActivity(), mLiveCapsuleList);
            lvLiveCapsuleList.setAdapter(mAdapter);
        }

    }

    /**
     * Shows the stored live list at once by copying it into the existing list, rebuilding the
     * adapter, and choosing between the list and the no-data text.
     */
    private void setLiveCapsuleData() {
        mLiveCapsuleList.clear();
        mLiveCapsuleList.addAll(mPrefs.returnLiveList());
        mAdapter = new CapsuleListAdapter(getActivity(), mLiveCapsuleList);
        lvLiveCapsuleList.setAdapter(mAdapter);
        if (!mLiveCapsuleList.isEmpty()) {
            tvNoData.setVisibility(View.GONE);
            lvLiveCapsuleList.setVisibility(View.VISIBLE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            lvLiveCapsuleList.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        }
    }

    /**
     * Does for delivered rows what setLiveCapsuleData does for live rows. It also creates the
     * delivered adapter, so a later Delivered tap shows these rows without a new request.
     */
    private void setDeliveredData() {
        mDeliveredCapsuleList.clear();
        mDeliveredCapsuleList.addAll(mPrefs.returnDeliveredList());
        mDeliveredListAdapter = new CapsuleDeliverdAdapter(getActivity(),
                mDeliveredCapsuleList);
        lvCapsulesDeliveredList.setAdapter(mDeliveredListAdapter);
        if (!mDeliveredCapsuleList.isEmpty()) {
            tvNoData.setVisibility(View.GONE);
            lvLiveCapsuleList.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            lvLiveCapsuleList.setVisibility(View.GONE);
            lvCapsulesDeliveredList.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the default time zone's offset from UTC at the current instant as a decimal string,
     * daylight saving included. Example: +5:30 is 19800000 ms, giving "19800"; -5:00 gives
     * "-18000".
     */
    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000; //(in seconds)
        return String.valueOf(offsetFromUtc);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Stops the tutorial timer so RemindTask no longer runs once the fragment has no activity.
     */
    @Override
    public void onDetach() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetach();
    }

    /**
     * Sends the field text to the server search with the token and the UTC offset. Matches fill a
     * new adapter in the separate results list, which replaces the paged list on screen. An empty
     * match set only shows a toast, and the paged list stays.
     */
    private void searchDeliveredCapsule() {
        if (cd.isConnectingToInternet()) {

            Rest_Client.get()
                    .searchAlbum(
                            mPrefs.getAccessToken(),
                            etSearch.getText().toString(), getTimeZone(),
                            new Callback<PojoGetDeliveredCapsulesInfo>() {
                                @Override
                                public void success(PojoGetDeliveredCapsulesInfo pojoGetDeliveredCapsulesInfo, Response response) {
                                    try {
                                        if (pojoGetDeliveredCapsulesInfo
                                                .getResponse_code().equals("0")
                                                && pojoGetDeliveredCapsulesInfo
                                                .getResponse_data()
                                                .getDelivered().size() > 0) {

                                            // The field may have been cleared while the request
                                            // ran. In that case the results are dropped, and the
                                            // paged list the watcher restored stays visible.
                                            if (etSearch.getText().toString().length() > 0) {

                                                mSearchListAdapter = new SearchCapsuleListAdapter(
                                                        getActivity(),
                                                        pojoGetDeliveredCapsulesInfo
                                                                .getResponse_data()
                                                                .getDelivered());
                                                lvSearchResultList
                                                        .setAdapter(mSearchListAdapter);
                                                lvCapsulesDeliveredList
                                                        .setVisibility(View.GONE);
                                                lvSearchResultList
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        } else if (pojoGetDeliveredCapsulesInfo
                                                .getResponse_code().equals("0")
                                                && pojoGetDeliveredCapsulesInfo
                                                .getResponse_data()
                                                .getDelivered().size() == 0) {
                                            Toast.makeText(getActivity(),
                                                    "No Data Exists",
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (pojoGetDeliveredCapsulesInfo
                                                .getResponse_code().equals("4")) {
                                            cd.loginExpiredDialog();
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    pojoGetDeliveredCapsulesInfo
                                                            .getResponse_message(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The dialog shown before the search is dismissed after every
                                    // success branch, including a swallowed exception.
                                    mProgressDialog.dismiss();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    cd.showRetrofitErrorToast();
                                    mProgressDialog.dismiss();
                                }
                            });

        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }

    /**
     * One step of the tutorial cycle. It runs on the timer thread and posts its work to the UI
     * thread because it changes views. It advances from create-new to Live, from Live to
     * Delivered, and from Delivered back to create-new, checking in that order; if none is visible
     * it changes nothing.
     */
    class RemindTask extends TimerTask {
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (llCreateNewOverlay.getVisibility() == View.VISIBLE) {
                        llCreateNewOverlay.setVisibility(View.GONE);
                        ivLiveOverlay.setVisibility(View.VISIBLE);
                        ivLiveOverlayText.setVisibility(View.VISIBLE);
                    } else if (ivLiveOverlay.getVisibility() == View.VISIBLE) {
                        ivLiveOverlay.setVisibility(View.INVISIBLE);
                        ivLiveOverlayText.setVisibility(View.GONE);
                        ivDeliveredOverlay.setVisibility(View.VISIBLE);
                        ivDeliveredOverlayText.setVisibility(View.VISIBLE);
                    } else if (ivDeliveredOverlay.getVisibility() == View.VISIBLE) {
                        ivDeliveredOverlay.setVisibility(View.INVISIBLE);
                        ivDeliveredOverlayText.setVisibility(View.GONE);
                        llCreateNewOverlay.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }
}
