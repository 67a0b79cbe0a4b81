/*
 * Help screen whose click handlers each either start one other activity (the web view, the manual
 * or the bind-failure screen) or close this one.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

public class CommonProblemActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
    }

    public void onIntroduceVideoClick(View view){
        startActivity(new Intent(this, WebViewActivity.class));
    }

    public void back(View v){
        finish();
    }
    public void goManual(View view)
{
    Intent intent =new Intent(this, ManualActivity.class);
    startActivity(intent);
}

    /**
     * The FAQ entry opens the bind-failure screen rather than a separate FAQ page.
     */
    public void onFaqClick(View view){
        Intent intent =new Intent(this, BindFailActivity.class);
        startActivity(intent);
    }

}
