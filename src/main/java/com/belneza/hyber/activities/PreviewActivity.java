/*
 * Shows one media item or the bundled tutorial video full screen, chosen by which extra the
 * launching intent carries. A "jsonObject" extra is parsed into a Sling whose caption and
 * thumbnail are shown, with a play button for video items that streams the item's media URL in
 * place of the image. A "VIDEO_TUT" extra hides the image and caption and plays the raw tutorial
 * resource at once. The listeners set up in videoOptions read the shared key field to decide
 * whether finishing playback returns to the thumbnail or only offers a replay.
 */
package com.belneza.hyber.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belneza.hyber.R;
import com.belneza.hyber.web.pojo.Sling;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

public class PreviewActivity extends ActionBarActivity
{

    private ImageView ivImage, ivPlay;
    private TextView tvDone, tvCaption;

    /**
     * Filled only when the intent carries "jsonObject"; the streaming branch of the play button
     * and setData both read it.
     */
    private Sling mData;

    //------Video------
    private VideoView video;
    private ProgressBar videoPbar;
    private MediaController videoMediaController;
    /**
     * Holds the "VIDEO_TUT" extra, and stays empty otherwise; the value "y" switches the play
     * button and the completion listener into tutorial mode.
     */
    private String key = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Views and listeners must exist before either branch below touches them.
        initialise();

        if (getIntent().hasExtra("jsonObject"))
        {
            String json = getIntent().getStringExtra("jsonObject");
            // The anonymous TypeToken subclass captures Sling as the target type for Gson.
            mData = new Gson().fromJson(json, new TypeToken<Sling>()
            {
            }.getType());

            setData();
        } else if (getIntent().hasExtra("VIDEO_TUT"))
        {
            key = getIntent().getStringExtra("VIDEO_TUT");

            // Tutorial mode: only the video view stays visible, and the progress bar stays hidden
            // because the file is local.
            ivImage.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
            videoPbar.setVisibility(View.GONE);
            tvCaption.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);

            playVideo();
        }
    }

    private void initialise()
    {
        ivImage = (ImageView) findViewById(R.id.ivImage);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        video = (VideoView) findViewById(R.id.video);
        videoPbar = (ProgressBar) findViewById(R.id.videoPbar);
        tvCaption = (TextView) findViewById(R.id.tvCaption);
        tvDone = (TextView) findViewById(R.id.tvDone);

        tvDone.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        videoOptions();

        ivPlay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In tutorial mode the button replays the bundled file; otherwise it swaps the
                // thumbnail for the video view and streams mData's media URL.
                if (key.equals("y"))
                {
                    ivPlay.setVisibility(View.GONE);
                    playVideo();
                } else
                {
                    video.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);

                    videoMediaController = new MediaController(PreviewActivity.this);
                    video.setVideoURI(Uri.parse(mData.getMedia_url()));
                    // The bar stays up until the prepared or error listener hides it.
                    videoPbar.setVisibility(View.VISIBLE);

                    videoMediaController.setMediaPlayer(video);
                    video.setMediaController(videoMediaController);
                    video.requestFocus();
                    video.start();
                }
            }
        });
    }

    private void videoOptions()
    {
        video.setOnCompletionListener(new OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // A finished tutorial only brings back the play button for a replay, while a
                // finished stream releases playback and restores the thumbnail with its play
                // button.
                if (key.equals("y"))
                {
                    ivPlay.setVisibility(View.VISIBLE);
                } else
                {
                    video.stopPlayback();
                    video.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    ivPlay.setVisibility(View.VISIBLE);
                }
            }
        });

        video.setOnPreparedListener(new OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoPbar.setVisibility(View.GONE);
            }
        });

        video.setOnErrorListener(new OnErrorListener()
        {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                videoPbar.setVisibility(View.GONE);
                // Returning false leaves the error unhandled, so the VideoView's default handling
                // goes on, which under the MediaPlayer contract ends by calling the completion
                // listener.
                return false;
            }
        });
    }

    private void playVideo()
    {
        videoMediaController = new MediaController(this);

        try
        {
            // Bundled tutorial video resource
            Uri videoUrl = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial);
            video.setVideoURI(videoUrl);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A new controller is bound on each call, so a replay does not reuse the previous one.
        videoMediaController.setMediaPlayer(video);
        video.setMediaController(videoMediaController);
        video.requestFocus();
        video.start();
    }

    private void setData()
    {
        String s = "";

        // The caption is the owner name, then " - " and the media text when that text is not
        // empty. For example, owner "Ann" and text "Hi" give "Ann - Hi".
        s = mData.getOwner_name();
        if (!mData.getMedia_text().equals(""))
            s = s + " - " + mData.getMedia_text();

        // Because s always starts with the owner name, begin is 0 and end is the name's length.
        // For "Ann - Hi" the bold span covers 0 to 3.
        int begin = s.indexOf(mData.getOwner_name());
        int end = begin + mData.getOwner_name().length();

        Spannable wordtoSpan = new SpannableString(s);

        if (begin != -1)
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCaption.setText(wordtoSpan);

        // A thumb or media URL containing "timthumb" gets "&w=" plus the screen width appended,
        // e.g. "&w=1080". The URL is assumed to already carry a query string. Otherwise the thumb
        // URL is loaded unchanged.
        if (mData.getMedia_thumb().contains("timthumb"))
        {
            Picasso.with(this).load(mData.getMedia_thumb() + "&w=" + getScreenWidth()).placeholder(R.drawable.placeholder_photo_rectangle).into(ivImage);
        } else if (mData.getMedia_url().contains("timthumb"))
        {
            Picasso.with(this).load(mData.getMedia_url() + "&w=" + getScreenWidth()).placeholder(R.drawable.placeholder_photo_rectangle).into(ivImage);
        } else
        {
            Picasso.with(this).load(mData.getMedia_thumb()).placeholder(R.drawable.placeholder_photo_rectangle).into(ivImage);
        }


        // Only items of type "VIDEO" expose the play button that starts streaming.
        if (mData.getMedia_type().equals("VIDEO"))
            ivPlay.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private int getScreenWidth()
    {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();

        Point outPoint = new Point();
        // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth,
        // which fills only x, the only coordinate returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            display.getSize(outPoint);
        } else
        {
            outPoint.x = display.getWidth();
        }
        return outPoint.x;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Closes without a transition animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
