/*
 * Shows one picture: the "picUri" string extra is parsed into a Uri and loaded into the image view
 * by Glide, and the back image closes the activity.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

public class ImagePriviewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priview);
        ImageView iv_priview = (ImageView) findViewById(R.id.iv_priview);
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        Intent intent = getIntent();
        if (intent!=null){
             String stringExtra = intent.getStringExtra("picUri");
             Uri uri = Uri.parse(stringExtra);
            // Glide loads the image off the main thread and binds the request to this activity's
            // lifecycle.
            Glide.with(this).load(uri)
                    .into(iv_priview);
        }
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
