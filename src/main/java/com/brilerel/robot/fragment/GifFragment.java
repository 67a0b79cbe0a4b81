/*
 * Shows an animated drawable for the robot's current status, loaded with Glide into one ImageView.
 * setGif does nothing until the view exists or when the status has not changed. onDestroyView
 * clears the stored status, so the first call after the view is rebuilt always loads again.
 */
package com.brilerel.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilerel.robot.R;

public class GifFragment extends Fragment {
    int resId = R.drawable.standby;
    ImageView image_gif;
    /**
     * 0 means nothing is loaded yet; it is reset in onDestroyView.
     */
    int mStatus = 0;
    boolean isAttach;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_gif_fragment, null);
        image_gif = view.findViewById(R.id.image_gif);
        isAttach = true;
        return view;
    }

    public void setGif(int status) {
        // Repeated calls with the same status skip the reload, so the animation does not restart.
        if (isAttach && mStatus != status) {
            mStatus = status;
            // Codes 2, 3, 4, 5 and 8 each choose a drawable. Any other code keeps the previous
            // resId, but since the status changed, that drawable is still reloaded.
            switch (status) {
                case 2:
                    resId = R.drawable.standby;
                    break;
                case 3:
                    resId = R.drawable.random;
                    break;
                case 5:
                    resId = R.drawable.keypoint;
                    break;
                case 8:
                    resId = R.drawable.recharge;
                    break;
                case 4:
                    resId = R.drawable.alongwall;
                    break;
            }
            // Skips Glide's memory cache and caches the source data on disk, then shows the image
            // in the view.
            Glide.with(this).load(Integer.valueOf(resId)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image_gif);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isAttach = false;
        // Clearing the status means a setGif call on the new view, even with the old status,
        // passes the check above.
        mStatus = 0;
    }
}
