/*
 * Shows the test layout and keeps a reference to its Lottie animation view, without configuring or
 * starting any animation itself.
 */
package com.brilerel.robot.activity;

import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

public class TestActivity extends BaseActivity
{
    private LottieAnimationView animationView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
    }

    private void initView()
    {
        animationView = (LottieAnimationView) findViewById(R.id.animationView);
    }
}
