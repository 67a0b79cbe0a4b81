// Replacement for RxPermissions (not served): asks for runtime permissions through the activity's
// permission API, from a headless fragment that receives the answer, and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true));
            } else {
                ask.add(name);
            }
        }
        if (ask.isEmpty()) return Observable.fromIterable(granted);
        RequestFragment fragment = fragment();
        PublishSubject<Permission> answers = PublishSubject.create();
        fragment.subject = answers;
        // The request goes out as soon as requestEach is called, while RxPermissions defers it
        // until the returned Observable is subscribed.
        fragment.requestPermissions(ask.toArray(new String[0]), 42);
        return Observable.concat(Observable.fromIterable(granted), answers);
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Permission> answers = subject;
            subject = null;
            if (answers == null) return;
            for (int i = 0; i < permissions.length; i++) {
                answers.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            answers.onComplete();
        }
    }
}
