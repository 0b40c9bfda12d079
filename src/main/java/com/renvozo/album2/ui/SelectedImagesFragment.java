/*
 * Shows a strip of thumbnails for the images selected in the shared SelectionManager, with a count
 * and a confirm button. The manager comes from an AlbumActivity host in onActivityCreated. The
 * i-th selected URI is kept in step with the i-th child of the container: addImage appends to
 * both, a thumbnail tap removes both at the same index, and loadData rebuilds both from the
 * selected files that still exist. updateCount enables confirm once anything is selected, or only
 * at exactly maxCount when a limit was given.
 */
package com.renvozo.album2.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.provider.UriPathUtil;
import com.renvozo.album2.util.ImageSpecUtils;
import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectedImagesFragment extends BaseImageFragment implements View.OnClickListener {
    public static final String TAG2 = SelectedImagesFragment.class.getSimpleName();
    private SelectorListener listener;
    private LinearLayout container;
    private TextView countView;
    private Button confirmButton;
    private HorizontalScrollView scrollView;

    private SelectionManager albumHelper = null;

    /**
     * Used to post scrollRunnable so the scroll runs after the newly added thumbnail is in the
     * container.
     */
    private final Handler handler = new Handler();

    /**
     * Required number of photos from the arguments; -1 means no fixed number.
     */
    private int maxCount = -1;

    /**
     * Scrolls to the right end of the strip: a container 1500px wide on a 1080px display gives
     * 420. Any exception, such as a missing activity, is only printed.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int left = container.getWidth() - getActivity().getWindowManager().getDefaultDisplay().getWidth();
                scrollView.smoothScrollTo(left, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static SelectedImagesFragment newInstance(int maxCount) {
        SelectedImagesFragment fragment = new SelectedImagesFragment();
        Bundle args = new Bundle();
        args.putInt("key_amount_of_photos_to_select", maxCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement SelectorListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SelectorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("onAttach Activity must implement OnSelectorClickListener");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshViews below reads albumHelper, so it runs correctly only when the host is an
        // AlbumActivity.
        if (AlbumActivity.class.isInstance(getActivity())) {
            albumHelper = ((AlbumActivity) getActivity()).getSelectionManager();
            updateCount();
        }
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflater is kept for addThumbnail, which inflates outside onCreateView.
        inflater = getLayoutInflater(savedInstanceState);
        maxCount = getArguments().getInt("key_amount_of_photos_to_select", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.album_selector, container, false);
        countView = (TextView) rootView.findViewById(R.id.tv_selected_num);
        // With a fixed count, the label shows how many photos to pick.
        if (maxCount != -1) {
            TextView textView = (TextView) rootView.findViewById(R.id.tv_selected);
            textView.setText(String.format(getString(R.string.album_please_select_n_photos), maxCount));
        }

        confirmButton = (Button) rootView.findViewById(R.id.btn_goPintu);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.album_scroll);
        this.container = (LinearLayout) rootView.findViewById(R.id.album_selector);
        rootView.findViewById(R.id.btn_goPintu).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_goPintu) {
            listener.onConfirm();
        }
    }

    /**
     * Rebuilds every thumbnail from the selection in order, resolving each URI to a file path
     * first.
     */
    private void refreshViews() {
        int count = albumHelper.getSelectedCount();
        container.removeAllViews();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String path = UriPathUtil.resolvePath(getActivity(),
                        albumHelper.getSelectedUri(i));
                addThumbnail(path);
            }
        }
        scrollView.invalidate();
    }

    public void updateCount() {
        // With maxCount 3, confirm is enabled only at exactly 3 selected; without a limit, any
        // selection enables it.
        boolean empty = albumHelper.getSelectedCount() == 0;
        countView.setText(String.valueOf(albumHelper.getSelectedCount()));
        countView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        if (maxCount == -1) {
            confirmButton.setEnabled(!empty);
        } else {
            confirmButton.setEnabled(albumHelper.getSelectedCount() == maxCount);
        }
    }

    public void addImage(ImageInfo info) {
        // Stops at the limit: with maxCount 9 and 9 already selected, 9 > 8, so only the toast is
        // shown.
        if (maxCount != -1 && albumHelper.getSelectedCount() > maxCount - 1) {
            ToastUtils.show(BaseApplication.getApplication(),
                    BaseApplication.getApplication().getString(R.string.material_support_n_photos_only, maxCount));
            return;
        }

        if (ImageSpecUtils.isRatioSupported(info.getImagePath())) {
            // The view is added before the URI is appended, which keeps view index and selection
            // index equal.
            addThumbnail(info.getImagePath());
            albumHelper.appendSelected(info.getImageUri());
        } else {
            // The toast says the ratio is unsupported when the file can be read, and asks the user
            // to retry after deletion otherwise.
            int resId = ImageSpecUtils.isImageReadable(info.getImagePath()) ?
                    R.string.unsurport_pic_ratio : R.string.choosen_pic_del_retry;
            ToastUtils.show(BaseApplication.getApplication(),
                    BaseApplication.getApplication().getString(resId));
        }

        // Starting at 4 selected images, the strip scrolls to its end.
        if (albumHelper.getSelectedCount() >= 4) {
            handler.post(scrollRunnable);
        }

        updateCount();
        scrollView.invalidate();
    }

    private void addThumbnail(String path) {
        // Uses the inflater kept in onCreate.
        View layout = inflater.inflate(R.layout.album_select_item, null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Finds the tapped view's index by identity and removes that same index from the
                // selection; the listener gets the URI before it is removed.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child == v) {
                        container.removeView(child);
                        listener.onImageChosen(albumHelper.getSelectedUri(i));
                        albumHelper.removeSelectedAt(i);
                        updateCount();
                    }
                }
            }
        });
        container.addView(layout);

        ImageView imageView = (ImageView) layout.findViewById(R.id.album_select_image);
        loadThumbnail(imageView, path);
    }

    @Override
    protected void loadData() {
        // Keeps only URIs whose resolved path exists as a file. It then clears the selection and
        // re-appends those URIs in their old order alongside new thumbnails, so indexes line up
        // again.
        List<ImageInfo> validInfos = new ArrayList<>();
        int c = albumHelper.getSelectedCount();
        for (int i = 0; i < c; i++) {
            ImageInfo info = new ImageInfo();
            info.setImageUri(albumHelper.getSelectedUri(i));
            info.setImagePath(UriPathUtil.resolvePath(getActivity(), info.getImageUri()));
            if (info.getImagePath() != null && new File(info.getImagePath()).exists()) {
                validInfos.add(info);
            }
        }
        albumHelper.clearSelection();
        container.removeAllViews();
        int size = validInfos.size();
        for (int i = 0; i < size; i++) {
            albumHelper.appendSelected(validInfos.get(i).getImageUri());
            addThumbnail(validInfos.get(i).getImagePath());
        }

        if (albumHelper.getSelectedCount() >= 4) {
            handler.post(scrollRunnable);
        }
        updateCount();
        scrollView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the strip and drops the container when the view goes away.
        container.removeAllViews();
        container = null;
    }

    /**
     * Host callbacks: confirm, and the URI of each thumbnail tapped for removal.
     */
    public interface SelectorListener {
        void onConfirm();

        void onImageChosen(Uri uri);
    }
}
