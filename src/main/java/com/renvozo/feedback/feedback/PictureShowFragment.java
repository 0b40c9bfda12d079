/*
 * Displays one picture full view. The caller sets the path, quality mode and click listener
 * through setPicture before the view is created. onCreateView loads the image with ImageLoader and
 * forwards taps on the root layout to the listener. The host window's soft keyboard is set to
 * hidden when the fragment is created and to always visible when its view is destroyed.
 */
package com.renvozo.feedback.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.library.imageloader.ImageLoader;
import com.mt.mtxx.mtxx.R;

public class PictureShowFragment extends Fragment {

    public static final String TAG = PictureShowFragment.class.getSimpleName();
    private ImageView imageView;
    private LinearLayout rootLayout;
    private String picturePath;
    private boolean highQuality;
    private PictureClickListener listener;

    public interface PictureClickListener {
        void onPictureClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the host activity's window, not just this fragment, so the keyboard stays hidden
        // while the picture is on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sets the host window to always show the soft keyboard once the picture view is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meitu_app__feedback_picture_show_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.img_show);
        rootLayout = (LinearLayout) v.findViewById(R.id.llayout_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureClicked();
                }
            }
        });

        // An empty or null path loads nothing, leaving the layout's ImageView as it is.
        if (!TextUtils.isEmpty(picturePath)) {
            // High quality skips the disk cache and requests a 640x640 target. The other branch
            // uses the loader's default caching and sizing.
            if (highQuality) {
                ImageLoader.with(getContext())
                        .load(picturePath)
                        .placeholder(R.drawable.ic_gallery_empty_photo_big)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_gallery_empty_photo_big)
                        .override(640, 640)
                        .into(imageView);
            } else {
                ImageLoader.with(getContext())
                        .load(picturePath)
                        .placeholder(R.drawable.ic_gallery_empty_photo_big)
                        .error(R.drawable.ic_gallery_empty_photo_big)
                        .into(imageView);
            }
        }

        return v;
    }

    /**
     * Must be called before onCreateView runs, since the path and quality are read only there. The
     * fields live only in this instance, not in fragment arguments.
     */
    public void setPicture(String filePath, boolean highQuality, PictureClickListener listener) {
        this.picturePath = filePath;
        this.highQuality = highQuality;
        this.listener = listener;
    }

}
