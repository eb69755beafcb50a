/*
 * Checks whether the device has a connected active network and shows user feedback through one
 * stored Context: an offline dialog, a short error toast, and a login-expired dialog whose Ok
 * button restarts the app at the login screen. Every method reads the Context given at
 * construction, so it must be able to host dialogs and start activities.
 */
package com.belneza.hyber.utilities.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.belneza.hyber.activities.LoginActivity;

/**
 * Class used to determine the network status
 */
public class ConnectionDetector {

    /**
     * Shared by the connectivity lookup, the dialog builders, the toast and the login Intent.
     */
    private Context _context;


    /**
     * Constructor that is used to instantiate the class
     */
    public ConnectionDetector(Context context) {
        this._context = context;
    }

    /**
     * Function that determines whether the
     *
     * @return @boolean network is available or not
     */
    public boolean isConnectingToInternet() {
        // Starts false, so a missing connectivity service or no active network both report
        // offline.
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so the lookup is guarded before use.
        if (connectivity != null) {
            NetworkInfo netActiveNetwork = connectivity.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network; a non-null
            // network must also report isConnected to count.
            if (netActiveNetwork != null && netActiveNetwork.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public void showNoInternetDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);


        // Setting Dialog Title
        alertDialog.setTitle("Hyber Offline");
        // Not cancelable, so back or an outside touch cannot close it; only Ok dismisses it.
        alertDialog.setCancelable(false);

        // Setting Dialog Message
        alertDialog.setMessage("Please check your internet connection.");


        // on pressing Ok button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Showing Alert Message
        if (_context != null) {
            alertDialog.show();
        }
    }

    /**
     * Gives one fixed message with no detail about the failure.
     */
    public void showRetrofitErrorToast() {
        Toast.makeText(_context, "There might be some problem please try again later", Toast.LENGTH_SHORT).show();
    }

    public void loginExpiredDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);


        // Setting Dialog Title
        alertDialog.setTitle("Hyber");
        // Not cancelable, so the user can only leave through Ok, which always routes to the login
        // screen.
        alertDialog.setCancelable(false);

        // Setting Dialog Message
        alertDialog.setMessage("Login Expired");


        // on pressing Ok button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(_context, LoginActivity.class);
                // CLEAR_TASK works together with NEW_TASK: the existing task is cleared and
                // LoginActivity becomes its root, so back cannot return to the screens behind the
                // expired session.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // LoginActivity is not kept in the back stack once the user navigates away from
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                _context.startActivity(intent);

                // Dismissed after the login activity is started.
                dialog.dismiss();
            }
        });
        // Showing Alert Message

        alertDialog.show();
    }

}
