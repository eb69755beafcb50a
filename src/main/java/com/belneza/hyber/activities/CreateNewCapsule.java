/*
 * Lets the user create a capsule by entering a name, choosing a delivery date, time and time zone
 * and adding friends, then posting it as one multipart request through Rest_Client. The date and
 * time live in two forms: tvTime shows a 12-hour label, while the deliveryTime field keeps the
 * 24-hour "HH:mm" value that is actually sent. The tvDate text is both what the user sees and what
 * createMultiPart parses back, so every writer of tvDate must keep the "dd MMM yyyy" format.
 * eventTimezone and the tvTimeZone text are set together in initialise and onActivityResult, and
 * the friend list is read from and reset on the shared ApplicationGlobal.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hyber.R;
import com.belneza.hyber.utilities.extras.ConnectionDetector;
import com.belneza.hyber.utilities.extras.MyPreferences;
import com.belneza.hyber.utilities.extras.TransparentProgressDialog;
import com.belneza.hyber.utilities.modalclasses.ApplicationGlobal;
import com.belneza.hyber.utilities.modalclasses.TutorialScreenStatus;
import com.belneza.hyber.web.api.Rest_Client;
import com.belneza.hyber.web.pojo.PojoLogin;
import com.flurry.android.FlurryAgent;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Acts as its own click, time-set and date-set listener, so the pickers report their results
 * straight back into this activity's fields.
 */
public class CreateNewCapsule extends Activity implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private TextView tvDate, tvTime, tvCreateCapsule, tvBack, tvHeader, tvDeliveryText, tvAddFriend;
    private TextView tvTimeZone;
    private RelativeLayout rlTimeZoneOptions;
    private ConnectionDetector cd;
    private ApplicationGlobal mGlobal;
    private View line;
    /**
     * capsule_name and key are only filled by the result of the friend screen; deliveryTime is the
     * 24-hour time that createMultiPart combines with the tvDate text.
     */
    private String capsule_name = "", key = "0", publish_date = "", currentTimezone = "", deliveryTime = "";
    private EditText etCapsuleName;
    private MultipartTypedOutput multipartTypedOutput;
    private MyPreferences mPrefs;
    private TransparentProgressDialog mProgressDialog;
    private LinearLayout llBottomOptions;
    private RelativeLayout rlBlackOverlay;
    private ImageView dateTimeOverlay;
    private ImageView ivSendOverlay;
    private TutorialScreenStatus status;
    private ImageView ivSendOverlayText;
    /**
     * Raw UTC offset in seconds as a string, sent as the "zone" part; getRawOffset leaves daylight
     * saving out, so it can differ from the zone's current offset.
     */
    private String eventTimezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_capsule_delivery_time);
        initialise();
        setListener();

    }

    private void initialise() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvAddFriend = (TextView) findViewById(R.id.tvAddFriend);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
        tvDeliveryText = (TextView) findViewById(R.id.tvDeliveryText);
        tvCreateCapsule = (TextView) findViewById(R.id.tvCreateCapsule);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        etCapsuleName = (EditText) findViewById(R.id.etCapsuleName);
        line = findViewById(R.id.line);

        rlTimeZoneOptions = (RelativeLayout) findViewById(R.id.rlTimeZoneOptions);
        llBottomOptions = (LinearLayout) findViewById(R.id.llBottomOptions);
        // Only the create button is shown in the header bar; the bottom options stay hidden on
        // this screen.
        llBottomOptions.setVisibility(View.GONE);
        tvHeader.setText("Create Capsule");
        tvCreateCapsule.setVisibility(View.VISIBLE);

        cd = new ConnectionDetector(this);
        mGlobal = (ApplicationGlobal) getApplication();
        mProgressDialog = new TransparentProgressDialog(this);
        mPrefs = new MyPreferences(this);

        // The current date and time become the defaults, so a capsule can be created without
        // opening either picker.
        Calendar time = Calendar.getInstance();
        Date date = time.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String am_pm;
        // Not zero-padded here, so 9:05 is stored as "9:5"; createMultiPart still parses it
        // because the colon separates the hour and minute fields.
        deliveryTime = date.getHours() + ":" + date.getMinutes();
        int hour = date.getHours();
        int minute = date.getMinutes();
        String strMinutes = "";
        String strHour = "";
        // Hours 13 to 23 are reduced, and 12 to 23 marked pm, so 17 becomes "05 pm" and 12 "12 pm";
        // 0 becomes "12 am".
        if (hour >= 12) {
            if (hour > 12) {
                hour = hour % 12;
            }
            am_pm = "pm";
        } else {
            am_pm = "am";
            if (hour == 0)
                hour = 12;
        }

        // Pads to two digits, so hour 5 shows as "05" and minute 7 as "07".
        if (hour < 10)
            strHour = "0" + hour;
        else
            strHour = hour + "";
        if (minute < 10)
            strMinutes = "0" + minute;
        else
            strMinutes = minute + "";
        tvTime.setText(strHour + ":" + strMinutes + " " + am_pm);
        tvDate.setText(sdf.format(date));

        // The device's default zone ID is shown and later sent as the "timezone" part until the
        // user picks another zone.
        currentTimezone = TimeZone.getDefault().getID();
        tvTimeZone.setText(currentTimezone);
        // raw UTC offset of the zone, in seconds
        eventTimezone = String.valueOf(TimeZone.getTimeZone(currentTimezone).getRawOffset() / 1000);
        rlBlackOverlay = (RelativeLayout) findViewById(R.id.rlBlackOverlay);
        ivSendOverlay = (ImageView) findViewById(R.id.ivSendOverlay);
        dateTimeOverlay = (ImageView) findViewById(R.id.dateTimeOverlay);
        ivSendOverlayText = (ImageView) findViewById(R.id.ivSendOverlayText);
        ivSendOverlayText.setVisibility(View.GONE);
        status = mPrefs.getScreenData();
        etCapsuleName.setVisibility(View.VISIBLE);
        tvAddFriend.setText("Add Friend");
        tvDate.setVisibility(View.VISIBLE);
        rlTimeZoneOptions.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        tvTime.setEnabled(true);
        tvAddFriend.setEnabled(true);
        // The tutorial overlay appears only on the first visit: the flag is saved as "y" before
        // the overlay is shown, and tapping rlBlackOverlay hides it.
        if (!status.getCreateNewAlbumTime().equals("y")) {
            dateTimeOverlay.setVisibility(View.VISIBLE);
            ivSendOverlay.setVisibility(View.GONE);
            status.setCreateNewAlbumTime("y");
            mPrefs.saveScreenData(status);
            rlBlackOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvTimeZone.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvAddFriend.setOnClickListener(this);
        tvCreateCapsule.setOnClickListener(this);
        rlBlackOverlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed in the switch do nothing.
        switch (view.getId()) {
            case R.id.tvAddFriend:
                // Request code 100 is matched in onActivityResult to read the friend screen's
                // CAPSULE_NAME and KEY extras.
                Intent i = new Intent(this, AddPersonToCapsule.class);
                i.putExtra("CALLING_ACTIVITY", 1);
                startActivityForResult(i, 100);
                overridePendingTransition(0, 0);
                break;

            case R.id.tvBack:
                super.onBackPressed();
                finish();
                overridePendingTransition(0, 0);

                break;

            case R.id.tvTime:
                // The picker always opens at the current time, not at a time chosen earlier; the
                // false argument puts it in 12-hour mode, which matches the am/pm label.
                Calendar time = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        CreateNewCapsule.this,
                        time.get(Calendar.HOUR_OF_DAY),
                        time.get(Calendar.MINUTE),
                        false
                );
                tpd.setThemeDark(false);
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });
                tpd.show(getFragmentManager(), "Timepickerdialog");
                break;

            case R.id.rlBlackOverlay:
                rlBlackOverlay.setVisibility(View.GONE);
                break;

            case R.id.tvCreateCapsule:
                // A name that is empty or only whitespace is rejected; otherwise the progress
                // dialog is shown here and is dismissed by createMultiPart's success, failure and
                // offline paths.
                if (etCapsuleName.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "Enter Capsule Name", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.show();
                    createMultiPart();
                }
                break;

            case R.id.tvDate:
                // The picker opens on today's date, whatever date tvDate currently shows.
                Calendar date = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        CreateNewCapsule.this,
                        date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
                break;

            case R.id.tvTimeZone:
                // Request code 200 is matched in onActivityResult to read the TIME_ZONE extra.
                Intent intent = new Intent(this, SelectTimezoneActivity.class);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                break;

        }
    }

    /**
     * The picker's month is zero-based, hence the +1; the date is parsed as "dd M yyyy" and
     * reformatted to "dd MMM yyyy", so month index 0 turns into the short month name "Jan" and
     * tvDate keeps the format createMultiPart parses.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {


        String format = "dd M yyyy";
        String date = day + " " + (month + 1) + " " + year;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date myDate = null;
        try {
            myDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy");
        String finalDate = timeFormat.format(myDate);

        tvDate.setText(finalDate);

    }

    /**
     * Produces both time forms: deliveryTime gets the zero-padded 24-hour value and tvTime the
     * 12-hour label, so 17:05 is stored as "17:05" and shown as "05:05 pm".
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        String hourString = "";
        String minuteString = "";

        if (hourOfDay < 10)
            hourString = "0" + hourOfDay;
        else
            hourString = hourOfDay + "";
        if (minute < 10)
            minuteString = "0" + minute;
        else
            minuteString = minute + "";

        // Saved before hourOfDay is changed below, so the sent time stays in 24-hour form.
        deliveryTime = hourString + ":" + minuteString;

        String am_pm;
        if (hourOfDay >= 12) {
            if (hourOfDay > 12) {
                hourOfDay = hourOfDay % 12;
            }
            am_pm = "pm";
        } else {
            am_pm = "am";
            if (hourOfDay == 0)
                hourOfDay = 12;
        }

        // The minute string from above is reused; only the hour is padded again after the 12-hour
        // conversion.
        if (hourOfDay < 10)
            hourString = "0" + hourOfDay;
        else
            hourString = hourOfDay + "";
        String time = hourString + ":" + minuteString + " " + am_pm;
        tvTime.setText(time);
    }


    /**
     * Formats an offset in milliseconds as a sign followed by HHMM: 19800000 gives 5 hours and 30
     * minutes, so "+0530"; -12600000 gives "-0330" because Math.abs is applied after the division
     * and the modulo. If formatting throws, a fixed fallback string is returned.
     */
    public String getGMT(long offsetInMillis) {
        String offset = "+00";
        try {
            offset = (offsetInMillis >= 0 ? "+" : "-") + String.format("%02d%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                offset = "-0500";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return offset;
    }

    /**
     * Builds and sends the create request: the tvDate text and deliveryTime, for example "…
     * 17:05", are parsed with "dd MMM yyyy HH:mm" and rewritten as "yyyy-MM-dd HH:mm:ss", with the
     * seconds always "00". Parsing and formatting both use the default zone, so the wall-clock
     * values pass through unchanged, and the chosen zone travels separately in "zone" and
     * "timezone".
     */
    private void createMultiPart() {
        String format = "dd MMM yyyy HH:mm";
        String date = tvDate.getText().toString() + " " + deliveryTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date myDate = null;
        try {
            myDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat publishDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        publish_date = publishDateFormat.format(myDate);

        // The capsule is sent as not private, not monitored and with no files.
        multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("AUTH", new TypedString(mPrefs.getAccessToken()));
        multipartTypedOutput.addPart("is_private", new TypedString("no"));
        multipartTypedOutput.addPart("is_monitored", new TypedString("no"));
        multipartTypedOutput.addPart("num_files", new TypedString("0"));
        multipartTypedOutput.addPart("album_pin", new TypedString("1"));
        multipartTypedOutput.addPart("publish_date", new TypedString(publish_date));
        multipartTypedOutput.addPart("zone", new TypedString(eventTimezone));
        multipartTypedOutput.addPart("timezone", new TypedString(tvTimeZone.getText().toString()));
        multipartTypedOutput.addPart("name", new TypedString(etCapsuleName.getText().toString()));

        // The friends are joined with commas, so a, b and c become "a,b,c"; an empty list sends an
        // empty member_invites part.
        List<String> friendList = new ArrayList<String>();
        String commaSeparatedMembers = "";
        for (String friend : mGlobal.getAddedFriend()) {
            friendList.add(friend);
            if (commaSeparatedMembers.equals("")) {
                commaSeparatedMembers = friend;
            } else {
                commaSeparatedMembers = commaSeparatedMembers + "," + friend;
            }

        }
        multipartTypedOutput.addPart("member_invites", new TypedString(commaSeparatedMembers));


        // When offline, nothing is sent; the dialog is dismissed and a no-internet dialog is shown
        // instead.
        if (cd.isConnectingToInternet()) {
            Rest_Client.get().createAlbumWithFriends(multipartTypedOutput, new Callback<PojoLogin>() {
                @Override
                public void success(PojoLogin response, Response response2) {
                    try {
                        // Code "0" counts as success: the friends, capsule data and file list held
                        // in ApplicationGlobal are reset and the created flag is set. MainActivity
                        // is then started as a new task with the back stack cleared, and this
                        // screen finishes.
                        if (response.getResponse_code().equals("0")) {
                            FlurryAgent.logEvent("Album Created");
                            mGlobal.setAddedFriend(new ArrayList<String>());
                            mGlobal.setCapsuleCreated(true);
                            mGlobal.setData(new MultipartTypedOutput());
                            mGlobal.setmFileList(new ArrayList<>());

                            Intent i = new Intent(CreateNewCapsule.this,
                                    MainActivity.class);

                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                            overridePendingTransition(0, 0);

                        } else if (response.getResponse_code().equals("4")) {
                            cd.loginExpiredDialog();
                        } else if (response.getResponse_message().equals("invalid parameters")) {
                            Toast.makeText(CreateNewCapsule.this, "Invalid Parameters", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CreateNewCapsule.this, response.getResponse_message(), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("RetrofitError", retrofitError.toString());
                    mProgressDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            mProgressDialog.dismiss();
            cd.showNoInternetDialog();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The friend screen's result sets the add-friend label to the returned name and stores the
        // key; a result with no data is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                capsule_name = data.getStringExtra("CAPSULE_NAME");
                key = data.getStringExtra("KEY");
                tvAddFriend.setText(capsule_name);
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // A picked zone updates both the label and eventTimezone; TimeZone.getTimeZone returns
            // GMT for an unknown ID, which gives an offset of 0.
            if (data != null) {
                tvTimeZone.setText(data.getStringExtra("TIME_ZONE"));
                eventTimezone = String.valueOf(TimeZone.getTimeZone(tvTimeZone.getText().toString()).getRawOffset() / 1000);
            }
        }


    }
}
