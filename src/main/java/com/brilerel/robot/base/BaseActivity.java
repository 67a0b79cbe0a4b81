package com.brilerel.robot.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens. Each screen draws its own title bar, so nothing is added
 * here; the AppCompat base gives them getSupportFragmentManager() and the v7 dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
