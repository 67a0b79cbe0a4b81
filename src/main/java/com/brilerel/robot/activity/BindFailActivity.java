/*
 * Shows a notice that adding the device failed; back(View) closes the screen.
 */
package com.brilerel.robot.activity;

import android.os.Bundle;
import android.view.View;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

/**
 * 添加失败提示界面
 */
public class BindFailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_fail);
    }

    /**
     * Its View parameter fits a click-handler signature; it simply finishes.
     */
    public void back(View v){
        finish();
    }

}
