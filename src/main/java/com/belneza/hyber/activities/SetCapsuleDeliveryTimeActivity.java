/*
 * Lets the user pick a delivery date, time and time zone for a capsule, then sends the multipart
 * payload held in ApplicationGlobal to the server, either creating an album or adding it to a live
 * capsule. onCreate reads the capsule name and mode key from the intent, initialise fills defaults
 * from the device clock and shapes the layout for that mode, and setListener routes taps to
 * onClick. The picker callbacks and onActivityResult update the labels, deliveryTime and
 * eventTimezone, which createAlbum later reads back to build the publish_date, zone and timezone
 * parts. On a success response both request paths clear the shared capsule state in
 * ApplicationGlobal and restart MainActivity as a fresh task.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * The activity is its own click, time and date listener, so it passes itself to setOnClickListener
 * and to both picker dialogs.
 */
public class SetCapsuleDeliveryTimeActivity extends Activity implements View.OnClickListener,TimePickerDialog.OnTimeSetListener,DatePickerDialog.OnDateSetListener{
	private ConnectionDetector cd;
    private MyPreferences mPrefs;
	 private ApplicationGlobal mGlobal;
	 private TransparentProgressDialog mProgressDialog;
	private TextView tvBack,tvDate,tvTime,tvTimeZone,tvAddFriend,tvDeliveryText,tvSend;
	private View line;
    private RelativeLayout rlTimeZoneOptions,rlBlackOverlay;
    private ImageView ivAddTime,ivSendOverlay,dateTimeOverlay;
    private EditText etCapsuleName,etCapsuleNameOverlay;
    /**
     * Holds the chosen time in 24-hour form, later joined with the tvDate text in createAlbum.
     * initialise sets it without zero padding, such as "9:5", and the "HH:mm" parse in createAlbum
     * still reads that as hour 9, minute 5.
     */
    private String deliveryTime="";
    private String currentTimezone="";
    /**
     * Raw UTC offset of the selected zone in seconds, as a string; for example, an offset of +5:30
     * gives 19800000 ms / 1000 = "19800". getRawOffset ignores daylight saving.
     */
    private String eventTimezone ;
    private TutorialScreenStatus status;

    private String capsule_name="";
    private String key="0";//KEY 0 : new , key 1 : add to capsule , key 2 : capsule name

    /**
     * Set in createAlbum to the "yyyy-MM-dd HH:mm:ss" form of the chosen date and time.
     */
    private String publish_date="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_capsule_delivery_time);
		// Without extras the defaults stay in place: an empty name and key "0".
		if(getIntent().getExtras()!=null){
			capsule_name=getIntent().getStringExtra("CAPSULE_NAME");
            key=getIntent().getStringExtra("KEY");

		}
		initialise();
		setListener();
	}


	private void initialise() {
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvAddFriend=(TextView) findViewById(R.id.tvAddFriend);
		tvDate=(TextView) findViewById(R.id.tvDate);
		tvTime=(TextView) findViewById(R.id.tvTime);
		tvTimeZone=(TextView) findViewById(R.id.tvTimeZone);
		tvDeliveryText=(TextView) findViewById(R.id.tvDeliveryText);
		tvSend=(TextView) findViewById(R.id.tvSend);
        etCapsuleName=(EditText) findViewById(R.id.etCapsuleName);

		line=findViewById(R.id.line);

		ivAddTime=(ImageView) findViewById(R.id.ivAddTime);

		rlTimeZoneOptions=(RelativeLayout) findViewById(R.id.rlTimeZoneOptions);
		
		
		cd = new ConnectionDetector(this);
		mPrefs=new MyPreferences(this);
		mGlobal=(ApplicationGlobal)getApplication();
		mProgressDialog=new TransparentProgressDialog(SetCapsuleDeliveryTimeActivity.this);
		
		
		//time picker
		Calendar time = Calendar.getInstance();
		 Date date=time.getTime();
		 // The "dd MMM yyyy" pattern must match the one used in onDateSet and the parse in
		 // createAlbum, because createAlbum reads the date back from the label text.
		 SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy");
		 // getHours is the 24-hour value, so deliveryTime stays in 24-hour form while the label
		 // below switches to 12-hour form.
		 deliveryTime=date.getHours()+":"+date.getMinutes();
		 String isAmPm="am";
		 int hours=date.getHours();
		 int minutes=date.getMinutes();
		// Converts 24-hour hours to a 12-hour label: 13 to 23 become 1 to 11 pm, 12 stays 12 pm,
		// and 0 becomes 12 am.
		if(hours>=12){
			if(hours>12){
				hours=hours%12;
			}
			isAmPm="pm";
		} else if(hours==0){
			hours=12;
		}
		
		// Pads single digits, so 9:05 pm shows as "09:05 pm".
		String hrs=""+hours;
		if(hours<10){
			hrs="0"+hours;
		}
		String min=""+minutes;
		if(minutes<10){
			min="0"+minutes;
		}
		tvTime.setText(hrs+":"+min+" "+isAmPm);
		
		
		//date picker
		 tvDate.setText(sdf.format(date));
		
		 
		 // The zone ID, not the offset, is shown and is later sent as the "timezone" part.
		 currentTimezone = TimeZone.getDefault().getID();	
		tvTimeZone.setText(currentTimezone);		 
		 // The offset is in milliseconds, so dividing by 1000 gives seconds.
		 eventTimezone=String.valueOf(TimeZone.getTimeZone(currentTimezone).getRawOffset()/1000);

		////////tutorial work ,///////

        rlBlackOverlay=(RelativeLayout)findViewById(R.id.rlBlackOverlay);
        ivSendOverlay=(ImageView)findViewById(R.id.ivSendOverlay);
        dateTimeOverlay=(ImageView)findViewById(R.id.dateTimeOverlay);
        etCapsuleNameOverlay=(EditText)findViewById(R.id.etCapsuleNameOverlay);
         // Per-screen tutorial flags saved in preferences; each flag counts as done only when it
         // equals "y".
         status=mPrefs.getScreenData();

        // Mode "0" hides both name fields and shows the passed name as a disabled black label with
        // its drawables removed.
        if(key.equals("0")){
            etCapsuleNameOverlay.setVisibility(View.GONE);
            etCapsuleName.setVisibility(View.GONE);
            tvAddFriend.setText(capsule_name);
            tvAddFriend.setTextColor(getResources().getColor(R.color.black));
            tvAddFriend.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            tvDate.setVisibility(View.VISIBLE);
            rlTimeZoneOptions.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvTime.setEnabled(true);
            ivAddTime.setImageResource(R.drawable.add_time_blue);
            tvAddFriend.setEnabled(false);

        }else if(key.equals("1")){
            etCapsuleName.setVisibility(View.GONE);
            dateTimeOverlay.setVisibility(View.GONE);
            tvAddFriend.setText(capsule_name);
            tvTime.setText("As Selected in capsule");
            tvDate.setVisibility(View.GONE);
            rlTimeZoneOptions.setVisibility(View.GONE);
            ivAddTime.setImageResource(R.drawable.add_time_blue);
            line.setVisibility(View.GONE);
            tvAddFriend.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            tvAddFriend.setTextColor(getResources().getColor(R.color.theme_color));
            tvTime.setEnabled(false);
            tvAddFriend.setEnabled(false);
        }else if(key.equals("2")){ //capsule name screen
            etCapsuleName.setVisibility(View.VISIBLE);
            tvAddFriend.setText(capsule_name);
            tvDate.setVisibility(View.VISIBLE);
            rlTimeZoneOptions.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvTime.setEnabled(true);
            tvAddFriend.setEnabled(true);
            // Send stays dimmed until the TextWatcher sees a non-blank name.
            tvSend.setAlpha(0.5f);

        }



		// The overlay shows when the global tutorial flag is "y" or when either screen flag is not
		// yet done. Both screen flags are then set to "y" and saved, so on later visits this block
		// runs only if the global flag is "y".
		if(mGlobal.getIsTut().equals("y") || !status.getCreateNewAlbumSend().equals("y")   || !status.getCreateNewAlbumTime().equals("y")){


            // The date/time hint is decided only outside the global tutorial: it shows on the
            // first visit, while the time flag is still unset.
            if(! mGlobal.getIsTut().equals("y")){
                if(! status.getCreateNewAlbumTime().equals("y")){
                    status.setCreateNewAlbumTime("y");
                    dateTimeOverlay.setVisibility(View.VISIBLE);
                }else{

                    dateTimeOverlay.setVisibility(View.GONE);
                }
            }

            // Resetting the global flag to "n" keeps the overlay from showing again on the next
            // visit unless something sets the flag to "y".
            mGlobal.setIsTut("n");
            status.setCreateNewAlbumSend("y");
            status.setCreateNewAlbumTime("y");


            mPrefs.saveScreenData(status);
            rlBlackOverlay.setVisibility(View.VISIBLE);
        }
			
			//////////end//////////

	}
	private void setListener() {

		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvTimeZone.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvAddFriend.setOnClickListener(this);
		ivSendOverlay.setOnClickListener(this);
        rlBlackOverlay.setOnClickListener(this);
        // Only the non-blank case changes the Send look; clearing the field does not dim it again,
        // and onClick repeats the blank check.
        etCapsuleName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(!etCapsuleName.getText().toString().trim().equals("")){
                    ivAddTime.setImageResource(R.drawable.add_time_blue);
                    tvSend.setTextColor(getResources().getColor(R.color.white));
                    tvSend.setAlpha(1);

                }
            }
        });
			tvSend.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAddFriend:
			// Request code 100 is matched in onActivityResult, which reads back a new name and
			// key.
			Intent i = new Intent(SetCapsuleDeliveryTimeActivity.this, AddPersonToCapsule.class);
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
			Calendar time = Calendar.getInstance();
			// The picker opens at the current time, not at the last chosen one; false selects
			// 12-hour mode.
			TimePickerDialog tpd=TimePickerDialog.newInstance(this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),false);
			tpd.setThemeDark(false);
			tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					Log.d("TimePicker", "Dialog was cancelled");
				}
			});
				tpd.show(getFragmentManager(), "Timepickerdialog");
			break;
			
		case R.id.tvSend:
            // Key "1" adds to an existing capsule, key "2" creates an album only after a name is
            // entered, and any other key, including "0", creates an album directly. The progress
            // dialog is shown here and dismissed by the request callbacks or the no-connection
            // branch.
            if(key.equals("1")) {

                tvSend.setTextColor(getResources().getColor(R.color.theme_color));
                mProgressDialog.show();
                add_album_to_capsule();

            }else if(key.equals("2")) {
                // Like the TextWatcher this check trims, so a name of only spaces is refused.
                if (etCapsuleName.getText().toString().trim().equals("")) {
                    Toast.makeText(SetCapsuleDeliveryTimeActivity.this, "Please enter capsule name", Toast.LENGTH_SHORT).show();
                } else {

                    ivAddTime.setImageResource(R.drawable.add_time_blue);
                    tvSend.setTextColor(getResources().getColor(R.color.theme_color));
                    mProgressDialog.show();
                    createAlbum();
                }
            }
            else
            {
                ivAddTime.setImageResource(R.drawable.add_time_blue);
                tvSend.setTextColor(getResources().getColor(R.color.theme_color));
                mProgressDialog.show();
                createAlbum();
            }
			break;

            case R.id.rlBlackOverlay:

                rlBlackOverlay.setVisibility(View.GONE);
                mGlobal.setIsTut("n");
                break;
			
		case R.id.tvDate:
			 Calendar date = Calendar.getInstance();
             // Calendar.MONTH is zero-based, as the picker expects; onDateSet adds 1 back.
             DatePickerDialog dpd=DatePickerDialog.newInstance(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));		       
		      dpd.show(getFragmentManager(), "Datepickerdialog");
				break;
				
		case R.id.tvTimeZone:
		// Request code 200 is matched in onActivityResult, which reads the TIME_ZONE extra.
		Intent intent=new Intent(SetCapsuleDeliveryTimeActivity.this,SelectTimezoneActivity.class);
		startActivityForResult(intent, 200);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
		break;

		case R.id.ivSendOverlay:
			rlBlackOverlay.setVisibility(View.GONE);
			// Runs the tvSend case of this switch, so the overlay button follows the same send
			// path as the real button.
			tvSend.performClick();
			mGlobal.setIsTut("n");
			break;
		
		}

	}
	

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so month index 2 becomes "3", which "dd M yyyy" parses as
		// March; the label then shows the short month name, such as "Mar".
		String dat=dayOfMonth+" "+(monthOfYear+1)+" "+year;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd M yyyy");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(dat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		 SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy");
         tvDate.setText(sdf.format(myDate));
         
	}
	
	@Override
	public void onTimeSet(RadialPickerLayout radialPickerLayout, int hours,int minutes) {
		 // deliveryTime is built before the 12-hour conversion, so hours 14 and minutes 5 give
		 // deliveryTime "14:05" and the label "02:05 pm".
		 String hrs=""+hours;
		 if(hours<10){
			 hrs="0"+hours;
		 }
		 String min=""+minutes;
		 if(minutes<10){
			 min="0"+minutes;
		 }
		 deliveryTime=hrs+":"+min;
		 String isAmPm="am";
		if(hours>=12){
			if(hours>12){
				hours=hours%12;
			}
			isAmPm="pm";
		} else if(hours==0){
			hours=12;
		}
		
		 hrs=""+hours;
		if(hours<10){
			hrs="0"+hours;
		}
		
		String time=hrs+":"+min+" "+isAmPm;
		tvTime.setText(time);
	}

	
	

	 /**
	  * Turns a millisecond offset into a signed "HHMM" string: 19800000 gives hours 5 and minutes
	  * 30, so "+0530". For -12600000, both parts come out negative (-3 and -30), Math.abs strips
	  * them, and the sign comes from the comparison, giving "-0330".
	  */
	 public String getGMT(long timeOffset) {

         String gtmOffset =   null;
         try {
                 long hours = (timeOffset / (1000 * 60 * 60));
                 long minutes = (timeOffset / (1000 * 60)) % 60;
                 gtmOffset =   (timeOffset>=0 ? "+" : "-") + String.format("%02d", Math.abs(hours))
                                 + String.format("%02d", Math.abs(minutes));
         } catch ( Exception e ) {
                 e.printStackTrace();
                 gtmOffset   =   "-0500";
         }

         return gtmOffset;
	 }
	 

	 
	 private void createAlbum(){
		 MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
		 // The new instance is replaced by the shared payload from ApplicationGlobal, so the parts
		 // added below go into the data collected by earlier screens.
		 multipartTypedOutput = mGlobal.getData(); 

        // Joins the "dd MMM yyyy" label with the 24-hour deliveryTime, parses both, and reformats
        // them as "yyyy-MM-dd HH:mm:ss" with seconds "00". Parsing uses the device's default zone;
        // the chosen zone is sent separately as zone and timezone rather than applied to the time.
        String date=tvDate.getText().toString()+" "+deliveryTime;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

        Date myDate = null;
        try {
            myDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat publishDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         publish_date=publishDateFormat.format(myDate);

		 multipartTypedOutput.addPart("publish_date", new TypedString(publish_date));
       // "zone" carries the offset in seconds and "timezone" carries the zone ID from the label,
       // so both describe the same selection.
       multipartTypedOutput.addPart("zone", new TypedString(eventTimezone));
		 
		 multipartTypedOutput.addPart("timezone", new TypedString(tvTimeZone.getText().toString()));

         // Only the name-entry mode sends a typed name.
         if(key.equals("2")){
             multipartTypedOutput.addPart("name", new TypedString(etCapsuleName.getText().toString()));
         }
		
 	      // Connectivity is checked first; without it the request is skipped and the dialog opened
 	      // in onClick is closed here.
 	      if (cd.isConnectingToInternet()) {
 	    	 Rest_Client.get().createAlbumWithFriends(multipartTypedOutput,new Callback<PojoLogin>() {

					@Override
					public void success(PojoLogin pojoLogin,
							Response response) {
						try {
							// Code "0" is success and code "4" shows the login-expired dialog. The
							// "invalid parameters" message check comes before the code-4 check, so
							// a code-4 response with that message shows the toast instead.
							if (pojoLogin.getResponse_code().equals("0")) {
							    // The analytics event name depends on the isCreatePrivate flag in
							    // ApplicationGlobal.
							    if(mGlobal.isCreatePrivate()){
							        FlurryAgent.logEvent("Hyber Posted");

                                }else{
                                    FlurryAgent.logEvent("Album Created");
                                }

                                // Clears the added friends, payload and file list held in
                                // ApplicationGlobal; the capsule-created flag ends up true.
                                mGlobal.setCapsuleCreated(false);
                                mGlobal.setAddedFriend(new ArrayList<>());
                                mGlobal.setData(new MultipartTypedOutput());
                                mGlobal.setmFileList(new ArrayList<>());
                                mGlobal.setCapsuleCreated(true);


								Intent i = new Intent(
										SetCapsuleDeliveryTimeActivity.this,
										MainActivity.class);
								// NEW_TASK with CLEAR_TASK clears the back stack, so MainActivity
								// is the only activity left and Back cannot return to this flow.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
                                finish();
								overridePendingTransition(0, 0);

							} else if (pojoLogin.getResponse_message().equals(
									"invalid parameters")) {
								Toast.makeText(
										SetCapsuleDeliveryTimeActivity.this,
										"Invalid Parameters", Toast.LENGTH_SHORT).show();
							} else if (pojoLogin.getResponse_code().equals("4")) {
								cd.loginExpiredDialog();
							} else {
								Toast.makeText(
										SetCapsuleDeliveryTimeActivity.this,
										pojoLogin.getResponse_message(), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after every branch above, including the caught exception.
						mProgressDialog.dismiss();
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("RetrofitError", error.toString());
						mProgressDialog.dismiss();
						cd.showRetrofitErrorToast();
					}
				});
 	      }else{
 	    	 mProgressDialog.dismiss();
 	    	 cd.showNoInternetDialog();
 	      }
		 
	 }

     // will add capsule to live capsule and then go to main screen

     private void add_album_to_capsule(){

         MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
         // The shared payload is sent as it is, with no date or zone parts, because this mode
         // keeps the capsule's own timing.
         multipartTypedOutput = mGlobal.getData();

                if (cd.isConnectingToInternet()) {
                    Rest_Client.get().addAlbumToCapsule(multipartTypedOutput,new Callback<PojoLogin>() {

                        @Override
                        public void success(PojoLogin pojoLogin,
                                            Response response) {
                            try {
                                if (pojoLogin.getResponse_code().equals("0")) {

                                    // Besides the fields createAlbum clears, this path also
                                    // empties the live capsule id and name.
                                    mGlobal.setLiveCapsuleId("");
                                    mGlobal.setLiveCapsuleName("");
                                    mGlobal.setCapsuleCreated(true);
                                    mGlobal.setData(new MultipartTypedOutput());
                                    mGlobal.setmFileList(new ArrayList<>());
                                    mGlobal.setAddedFriend(new ArrayList<>());

                                    Intent i = new Intent(
                                            SetCapsuleDeliveryTimeActivity.this,
                                            MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                    overridePendingTransition(0, 0);


                                } else if (pojoLogin.getResponse_message().equals(
                                        "invalid parameters")) {
                                    Toast.makeText(
                                            SetCapsuleDeliveryTimeActivity.this,
                                            "Invalid Parameters", Toast.LENGTH_SHORT).show();
                                } else if (pojoLogin.getResponse_code().equals("4")) {
                                    cd.loginExpiredDialog();
                                } else {
                                    Toast.makeText(
                                            SetCapsuleDeliveryTimeActivity.this,
                                            pojoLogin.getResponse_message(), Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("RetrofitError", error.toString());
                            mProgressDialog.dismiss();
                            cd.showRetrofitErrorToast();
                        }
                    });
                }else{
                    mProgressDialog.dismiss();
                    cd.showNoInternetDialog();
                }

     }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from AddPersonToCapsule replaces the name and key and switches to the
		// name-entry layout, whatever key came back.
		if(requestCode==100){
			if(resultCode==RESULT_OK){
                if(data!=null) {
                    capsule_name = data.getStringExtra("CAPSULE_NAME");
                    key = data.getStringExtra("KEY");

                    etCapsuleName.setVisibility(View.VISIBLE);
                    tvAddFriend.setText(capsule_name);
                    tvDate.setVisibility(View.VISIBLE);
                    rlTimeZoneOptions.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    tvTime.setEnabled(true);
                    tvAddFriend.setEnabled(true);
                }
			}
		}else if(requestCode==200){
			if(resultCode==RESULT_OK){
                if(data!=null) {
                    // The offset is recomputed from the new zone ID, keeping zone and timezone
                    // consistent for createAlbum.
                    tvTimeZone.setText(data.getStringExtra("TIME_ZONE"));
                    eventTimezone = String.valueOf(TimeZone.getTimeZone(tvTimeZone.getText().toString()).getRawOffset() / 1000);
                }
			}
		}
	}


    @Override
    public void onBackPressed() {

        // Leaves like the tvBack button does, with no exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }
}
