// Stand-in for the Aliyun IoT SDK's sign-in screen (not served), built in code.
package standin.aliyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.ui.ui.EmailRegisterActivity;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailResetPasswordActivity;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;

// E-mail, password, "Sign in" against the stand-in cloud's accounts, and entries to the app's own
// register and reset-password screens (the manifest's subclasses of the OpenAccount base screens).
public class SignInActivity extends Activity {
    /** The callback of the sign-in in progress, kept while the screen is up. */
    private static ILoginCallback pending;
    private ILoginCallback callback;
    private boolean signedIn;

    public static void open(ILoginCallback callback) {
        Context app = Cloud.app();
        if (app == null) {
            throw new IllegalStateException("The application does not extend AApplication");
        }
        pending = callback;
        app.startActivity(new Intent(app, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pending;
        LinearLayout page = Views.column(this);
        page.addView(Views.text(this, null, "Sign in", 20));
        EditText email = Views.edit(this, "standin_email", "E-mail", false);
        EditText password = Views.edit(this, "standin_password", "Password", true);
        page.addView(email);
        page.addView(password);
        page.addView(Views.button(this, "standin_login", "Sign in", v -> {
            String error = Cloud.signIn(email.getText().toString(), password.getText().toString());
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            signedIn = true;
            if (pending == callback) {
                pending = null;
            }
            finish();
            if (callback != null) {
                callback.onLoginSuccess();
            }
        }));
        page.addView(Views.button(this, "standin_register", "Create an account", v -> openScreen(EmailRegisterActivity.class)));
        page.addView(Views.button(this, "standin_reset", "Forgot password?", v -> openScreen(EmailResetPasswordActivity.class)));
        setContentView(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !signedIn && callback != null) {
            if (pending == callback) {
                pending = null;
            }
            callback.onLoginFailed(-1, "Sign-in cancelled");
        }
    }

    /** Opens the app's own screen that extends the given base screen. */
    private void openScreen(Class<? extends Activity> base) {
        ActivityInfo[] activities;
        try {
            activities = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
            Class<?> c;
            try {
                c = Class.forName(info.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (base.isAssignableFrom(c) && c != base) {
                startActivity(new Intent(this, c));
                return;
            }
        }
        Toast.makeText(this, "This app has no such screen", Toast.LENGTH_SHORT).show();
    }
}
