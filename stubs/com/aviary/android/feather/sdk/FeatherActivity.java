// Stand-in for com.aviary.android.feather.sdk.FeatherActivity, the Aviary photo editor, with only
// what the project uses. It shows the image whose path (or file Uri) is the intent's data and
// edits nothing. "Save" returns RESULT_OK with the image's file Uri as data and the extra
// "changed" (false); "Back" returns RESULT_CANCELED.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getData().getPath();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))).putExtra("changed", false));
                finish();
            }
        });
        root.addView(save);
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }
}
