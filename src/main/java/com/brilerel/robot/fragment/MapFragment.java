/*
 * Shows a MyCanvasView built from the device id, physical id and subdomain passed in the
 * fragment's arguments.
 */
package com.brilerel.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilerel.robot.ui.MyCanvasView;

public class MapFragment extends Fragment {
    Context context;
    MyCanvasView view;
    long deviceId;
    String subdomain;
    String physicalId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getData must run first, because the view's constructor takes the context and the fields
        // it fills. Without arguments, deviceId stays 0 and both strings stay null.
        getData();
        view = new MyCanvasView(context, deviceId, physicalId, subdomain);
        return view;
    }

    public void getData() {
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getLong("KEY_DEVICEID");
            subdomain = bundle.getString("KEY_SUBDOMAIN");
            physicalId = bundle.getString("KEY_PHYSICALID");
        }
    }
}
