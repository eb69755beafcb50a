/*
 * Searches other users as the search field is typed into, shows the matches in a list, and opens a
 * tapped user's profile. Each change that leaves the field non-empty checks connectivity and sends
 * a search request with the stored access token. The callback ignores replies for text that no
 * longer matches the field, then replaces the shared result list and rebuilds the adapter from it.
 * Item clicks read the same list by position, so it must match what the adapter shows.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.adapters.OtherFriendListAdapter;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.FriendData;
import com.belneza.hyber.web.pojo.PojoFriendProfile;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFriendActivity extends Activity
{
    private EditText etSearch;
    private ListView lvFriendList;

    private OtherFriendListAdapter mAdapter;
    /**
     * Backs both the adapter and the item click lookup, and it is only replaced inside a
     * successful search reply.
     */
    private List<FriendData> mList = new ArrayList<FriendData>();

    private ConnectionDetector cd;
    private TransparentProgressDialog mProgressDialog;
    private MyPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);

        initialise();

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each keystroke that leaves text sends its own request, so several can be pending
                // at once. Clearing the field only restores the search icon and keeps the last
                // results on screen.
                if (s.toString().length() > 0)
                {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    searchFriend();
                } else
                {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.search, 0, 0, 0);
                }
            }
        });

        lvFriendList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent i = new Intent(SearchFriendActivity.this, OtherProfileActivity.class);
                // Passes the tapped user's id as "friend_id" to the profile screen, relying on
                // mList positions matching the adapter rows.
                i.putExtra("friend_id", mList.get(position).getId());
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
    }


    private void initialise()
    {
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvFriendList = (ListView) findViewById(R.id.lvFriendList);

        cd = new ConnectionDetector(this);
        mPrefs = new MyPreferences(this);

        mProgressDialog = new TransparentProgressDialog(this);
    }

    private void searchFriend()
    {
        // The text is captured when the request is sent, so the reply can be matched to the
        // field's current content.
        final String text = etSearch.getText().toString();
        if (cd.isConnectingToInternet())
        {
            Rest_Client.get().search_friend(mPrefs.getAccessToken(),
                    text, new Callback<PojoFriendProfile>()
                    {
                        @Override
                        public void success(PojoFriendProfile pojoFriendProfile, Response response)
                        {
                            // an answer for text that has since changed is passed over
                            if (!text.equals(etSearch.getText().toString()))
                                return;
                            try
                            {
                                // Code "0" replaces the results, "4" triggers the login-expired
                                // dialog, and any other code shows the server's message in a
                                // toast.
                                if (pojoFriendProfile.getResponse_code().equals("0"))
                                {
                                    mList.clear();
                                    // Clearing and refilling keeps the same list instance shared
                                    // with the adapter and the item click handler.
                                    mList.addAll(pojoFriendProfile.getResponse_data().getUsers());

                                    // An empty result hides the list rather than showing an empty
                                    // one.
                                    if (mList.size() > 0)
                                    {
                                        lvFriendList.setVisibility(View.VISIBLE);
                                        mAdapter = new OtherFriendListAdapter(SearchFriendActivity.this, mList);
                                        lvFriendList.setAdapter(mAdapter);
                                    } else
                                    {
                                        lvFriendList.setVisibility(View.GONE);
                                    }
                                }
                                else if (pojoFriendProfile.getResponse_code().equals("4"))
                                    cd.loginExpiredDialog();
                                else
                                    Toast.makeText(SearchFriendActivity.this, pojoFriendProfile.getResponse_message(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            cd.showRetrofitErrorToast();
                        }
                    });
        } else
        {
            // Offline, each qualifying keystroke shows this dialog again.
            cd.showNoInternetDialog();
        }
    }
}
