/*
 * The app's entry screen: with an empty saved access token it opens LoginActivity and stops;
 * otherwise it builds the main layout and wires every menu child to onClick. On a fresh start it
 * shows the capsule fragment, then on every start it sends the GCM registration id if still
 * undelivered and loads the friend list silently so it is stored for other screens. Menu actions
 * that call the server show the progress dialog first, and each callback dismisses it. A
 * successful logout clears the preferences and returns to LoginActivity.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.FriendListAdapterWithSwipe;
import com.belneza.hyber.fragments.CapsuleFragment;
import com.belneza.hyber.fragments.NotificationFragment;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.MediaFileWithCaptionClass;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoGetUserFriends;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.belneza.hyber.web.pojo.PojoUserFriendList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher. Without a saved access token it hands over to LoginActivity; otherwise it hosts
 * the capsule and notification fragments above a menu bar that starts the other screens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The unread badge; its text is always a number, since the fragments parse it.
     */
    public static TextView tvNotificsCount;
    /**
     * Public and static so other classes can reach these views without a reference to the
     * activity; each onCreate that gets past the token check replaces them.
     */
    public static View colorbg;
    public static LinearLayout llMenu;
    private MyPreferences mPrefs;
    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;
    private ApplicationGlobal mGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = new MyPreferences(this);
        // An empty token means no one is signed in; the return skips the layout and every step
        // below.
        if (mPrefs.getAccessToken().equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        tvNotificsCount = (TextView) findViewById(R.id.tvNotificsCount);
        colorbg = findViewById(R.id.colorbg);
        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        // Each direct child of llMenu gets this listener, and onClick picks the action by view id;
        // a child whose id has no case does nothing.
        for (int i = 0; i < llMenu.getChildCount(); i++) {
            llMenu.getChildAt(i).setOnClickListener(this);
        }
        cd = new ConnectionDetector(this);
        mProgressDialog = new TransparentProgressDialog(this);
        mGlobal = (ApplicationGlobal) getApplication();

        // Only on a fresh start: after recreation the FragmentManager restores the fragment that
        // was showing, and replacing it would reset the user's tab.
        if (savedInstanceState == null) {
            selectFragment(1);
        }
        sendRegId();
        // With false the list is fetched and stored without the progress dialog or the friends
        // popup; offline, this still shows the no-internet dialog at startup.
        getFriends(false);
    }

    /**
     * 1 shows CapsuleFragment, any other index NotificationFragment; a new instance each time, so
     * the fragment reads the tutorial flags again.
     */
    public void selectFragment(int index) {
        // Menu notifications pass 2; replace removes whichever fragment flContainer held.
        Fragment fragment = index == 1 ? new CapsuleFragment() : new NotificationFragment();
        getFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    /**
     * Opens the camera for a new post; the caller has set ApplicationGlobal's isTut to "y", which
     * the delivery-time screen reads at the end of the flow.
     */
    public void cameraTutorial() {
        openCamera();
    }

    /**
     * A new post starts with no files and no target capsule, so nothing left from an abandoned
     * flow is sent with it.
     */
    private void openCamera() {
        mGlobal.setLiveCapsuleId("");
        mGlobal.setLiveCapsuleName("");
        mGlobal.setmFileList(new ArrayList<MediaFileWithCaptionClass>());
        startActivity(new Intent(this, CameraActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMenuCapsules:
                selectFragment(1);
                break;
            case R.id.tvMenuNotifications:
            // Tapping the unread badge opens the same notifications tab as the menu item.
            case R.id.tvNotificsCount:
                selectFragment(2);
                break;
            case R.id.tvMenuCamera:
                openCamera();
                break;
            case R.id.tvMenuSearch:
                startActivity(new Intent(this, SearchFriendActivity.class));
                break;
            case R.id.tvMenuAddFriends:
                startActivity(new Intent(this, AddFriendsActivity.class));
                break;
            case R.id.tvMenuChat:
                startActivity(new Intent(this, StartNewChatActivity.class));
                break;
            case R.id.tvMenuFriends:
                // Shown here and dismissed in getFriends' callbacks or its offline branch.
                mProgressDialog.show();
                getFriends(true);
                break;
            case R.id.tvMenuPassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.tvMenuPrivacy:
                // The extra selects which text ReadTextFiles shows: 0 for privacy, 1 for terms, 2
                // for the FAQ.
                startActivity(new Intent(this, ReadTextFiles.class).putExtra("TEXT_FILE", 0));
                break;
            case R.id.tvMenuTerms:
                startActivity(new Intent(this, ReadTextFiles.class).putExtra("TEXT_FILE", 1));
                break;
            case R.id.tvMenuFaq:
                startActivity(new Intent(this, ReadTextFiles.class).putExtra("TEXT_FILE", 2));
                break;
            case R.id.tvMenuLogout:
                mProgressDialog.show();
                logout();
                break;
        }
    }

    /**
     * Sends the GCM registration id saved at sign-in, once; until the server takes it, it is sent
     * again on the next start.
     */
    private void sendRegId() {
        // Three conditions: not yet delivered, an id was saved, and a connection exists; failing
        // any skips the request silently.
        if (!mPrefs.isRegIdDelivered() && !mPrefs.getGcmRegId().equals("") && cd.isConnectingToInternet()) {
            Rest_Client.get().setRegId(mPrefs.getAccessToken(), mPrefs.getGcmRegId(), new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    // Written as "0".equals so a null response code cannot throw; only code "0"
                    // marks the id as delivered.
                    if ("0".equals(pojoLogin.getResponse_code())) {
                        mPrefs.saveRegIdDeliveryReport(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Loads the user's friends and saves them for the screens that mark friends (Add friends);
     * with show, shows them, sorted by name for the adapter's section headers; a row swiped open
     * offers Unfriend.
     */
    private void getFriends(final boolean show) {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().getUserFriends(mPrefs.getAccessToken(), new Callback<PojoGetUserFriends>() {
                @Override
                public void success(PojoGetUserFriends pojoGetUserFriends, Response response) {
                    try {
                        if (pojoGetUserFriends.getResponse_code().equals("0")) {
                            List<PojoUserFriendList> friends = pojoGetUserFriends.getResponse_data().getFriends();
                            // Stored before the show check, so both the silent and the menu call
                            // refresh the stored list; it is stored before sorting, in the
                            // server's order.
                            mPrefs.storeFriendList(friends);
                            if (!show) {
                                return;
                            }
                            // Sorts the list in place ignoring case, e.g. "bob", "Alice", "carl"
                            // becomes Alice, bob, carl; a plain compareTo would put capitalised
                            // names first. A null name throws and is caught below.
                            Collections.sort(friends, new Comparator<PojoUserFriendList>() {
                                @Override
                                public int compare(PojoUserFriendList lhs, PojoUserFriendList rhs) {
                                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                                }
                            });
                            ListView lvFriends = new ListView(MainActivity.this);
                            lvFriends.setAdapter(new FriendListAdapterWithSwipe(MainActivity.this, friends));
                            // setMessage(null) for a non-empty list leaves only the list view in
                            // the dialog.
                            new AlertDialog.Builder(MainActivity.this).setTitle("Friends")
                                    .setMessage(friends.isEmpty() ? "No friends yet" : null)
                                    .setView(lvFriends).setNegativeButton("Close", null).show();
                        } else if (pojoGetUserFriends.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(MainActivity.this, pojoGetUserFriends.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs also for the silent call, where the dialog was never shown.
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

    private void logout() {
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().logout(mPrefs.getAccessToken(), new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin pojoLogin, Response response) {
                    try {
                        if (pojoLogin.getResponse_code().equals("0")) {
                            // Preferences are cleared before LoginActivity opens and this screen
                            // finishes; on any other code the user stays signed in here.
                            mPrefs.clearPrefs();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                            overridePendingTransition(0, 0);
                        } else if (pojoLogin.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else {
                            Toast.makeText(MainActivity.this, pojoLogin.getResponse_message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    cd.showRetrofitErrorToast();
                    mProgressDialog.dismiss();
                }
            });
        } else {
            // Offline, no request is sent and the session stays as it is.
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }
    }
}
