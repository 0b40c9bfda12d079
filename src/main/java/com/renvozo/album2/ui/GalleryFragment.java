/*
 * Pages through the images of one album folder in a ViewPager with a one-based "position/total"
 * title, routing toolbar, menu and add-button clicks to the host GalleryListener. A bucket arrives
 * through setBucket or updateBucket, or from saved state, and each load runs an ImageLoadTask that
 * re-reads the bucket by id or folder, installs the fresh copy only if no other bucket was set in
 * the meantime, queries its images and installs a new pager adapter. Page changes update
 * currentPage and currentImage and notify the listener. The host must implement GalleryListener or
 * onAttach throws, and the add button consults the SelectionManager only an AlbumActivity host
 * supplies.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.album2.adapter.ImagePagerAdapter;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.BucketUtils;
import com.renvozo.album2.util.ClickUtils;
import com.renvozo.album2.analytics.AnalyticsEvents;
import com.renvozo.analytics.EventReporter;
import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.widget.LoadingDialog;

import java.io.File;
import java.util.List;

public class GalleryFragment extends BaseImageFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private GalleryListener listener;
    private ViewPager pager;
    private ImagePagerAdapter imageAdapter;
    private TextView titleView;
    private View backButton;

    /**
     * Starts at -1, which never matches a folder time, so the first loadData with a bucket always
     * loads; the background task also records it after each load.
     */
    private long lastModified = -1;

    /**
     * Zero-based pager index, kept within the bucket's count by clampCurrentPage.
     */
    private int currentPage;

    private BucketInfo bucket;
    private ImageInfo currentImage;

    private int fromTo;

    private Button addButton;
    /**
     * Set in onAttach from the host before onCreateView reads it to pick between the add button
     * and the advance menu.
     */
    private boolean showAddButton = false;
    private boolean backEnabled = false;

    private SelectionManager selectionHelper = null;
    private View cancelButton = null;
    private boolean showCameraEntrance = true; // 是否显示"相机"入口

    public interface GalleryListener {
        void onBackClick();

        void onCancelClick();

        void onImageClick(ImageInfo info);

        boolean onAddToPuzzle(BucketInfo info, ImageInfo imageInfo, int position);

        void onPageChanged(ImageInfo info, int pageIndex, int pageCount);

        void onNavigationClick();

        void onEmptyBucket();
    }

    public static GalleryFragment newInstance(int fromTo, boolean showCameraEntrance) {
        GalleryFragment fragment = new GalleryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("FromTo", fromTo);
        bundle.putBoolean("key_show_camera_entrance", showCameraEntrance);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Compares by reference, so passing the same instance again does nothing; the position is
     * clamped against the new bucket, e.g. position 12 in a 10-image bucket becomes 9.
     */
    public synchronized void setBucket(BucketInfo info, int position) {
        if (info != null && bucket != info) {
            bucket = info;
            currentPage = position;

            clampCurrentPage();

            loadImages();
        }
    }

    /**
     * Uses equals rather than reference: an equal bucket only moves the pager without reloading,
     * which requires the pager view to exist.
     */
    public synchronized void updateBucket(BucketInfo aBucket, int position) {
        if (aBucket != null) {
            if (aBucket.equals(bucket)) {
                currentPage = position;
                clampCurrentPage();
                pager.setCurrentItem(currentPage, false);
            } else {
                setBucket(aBucket, position);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Non-AlbumActivity hosts leave selectionHelper null, and the add-to-puzzle branch of
        // onClick reads it.
        if (AlbumActivity.class.isInstance(getActivity())) {
            selectionHelper = ((AlbumActivity) getActivity()).getSelectionManager();
        }

        boolean cancelButtonOn = getActivity().getIntent().getBooleanExtra("enable_cancel_button", true);
        if (!cancelButtonOn) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads only when the folder's modification time differs from the last recorded one.
     */
    @Override
    protected void loadData() {
        if (bucket != null) {
            File f = new File(bucket.getBucketPath());
            long last = f.lastModified();
            if (lastModified != last) {
                lastModified = last;
                loadImages();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            bucket = savedInstanceState.getParcelable("SaveCurrentBucket");
            // A missing saved page defaults to 0.
            currentPage = savedInstanceState.getInt("SaveCurrentPage");
            currentImage = savedInstanceState.getParcelable("SaveCurrentImage");

            fromTo = savedInstanceState.getInt("SaveFromTo", 1);
            showCameraEntrance = savedInstanceState.getBoolean("key_show_camera_entrance", true);

        } else {
            fromTo = getArguments().getInt("FromTo", 1);
            showCameraEntrance = getArguments().getBoolean("key_show_camera_entrance", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_gallery, container, false);

        pager = (ViewPager) fragmentView.findViewById(R.id.vp_gallery);
        // Keeps two pages on each side of the current one alive; the 8dp page gap is converted to
        // pixels for this screen.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(DensityUtil.dip2px(getActivity(), 8f));
        pager.setOnPageChangeListener(this);

        backButton = fragmentView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        cancelButton = fragmentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        View rightNaviButton = fragmentView.findViewById(R.id.btn_toolbar_right_navi);
        if (showCameraEntrance) {
            rightNaviButton.setVisibility(View.VISIBLE);
            rightNaviButton.setOnClickListener(this);
        } else {
            rightNaviButton.setVisibility(View.INVISIBLE);
        }

        titleView = (TextView) fragmentView.findViewById(R.id.tv_toolbar_title);

        LinearLayout advance = (LinearLayout) fragmentView.findViewById(R.id.ll_advance_process_menu);
        advance.setOnClickListener(this);

        String menuName = getString(R.string.share_2beauty_1icon);
        // Picks the menu label from the screen mode, e.g. fromTo 5 shows the continue-puzzle
        // label; values without a case keep the beauty label set above.
        switch (fromTo) {
            case 0:
            case 9:
                menuName = getString(R.string.album_open_camera);
                break;
            case 1:
                menuName = getString(R.string.share_2beauty_1icon);
                break;
            case 2:
                menuName = getString(R.string.share_2hairdressing_1icon);
                break;
            case 3:
            case 5:
                menuName = getString(R.string.album_continue_puzzle);
                break;
            case 4:
                menuName = getString(R.string.album_open_grid);
                break;
            case 6:
            case 7:
            case 8:
                menuName = getString(R.string.choose_pic);
                break;
        }
        TextView name = (TextView) advance.findViewById(R.id.advance_function_name);
        name.setText(menuName);

        addButton = (Button) fragmentView.findViewById(R.id.add_to_puzzle);
        addButton.setOnClickListener(this);
        // In multi-select mode the add button takes the advance menu's place; otherwise it stays
        // invisible but keeps its space.
        if (showAddButton) {
            advance.setVisibility(View.GONE);
        }
        addButton.setVisibility(showAddButton ? View.VISIBLE : View.INVISIBLE);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, not just the first.
        loadImages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SaveFromTo", fromTo);
        outState.putParcelable("SaveCurrentBucket", bucket);
        outState.putInt("SaveCurrentPage", currentPage);
        outState.putParcelable("SaveCurrentImage", currentImage);
        outState.putBoolean("key_show_camera_entrance", showCameraEntrance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlbumActivity) {
            showAddButton = ((AlbumActivity) activity).isMultipleSelected();
            backEnabled = ((AlbumActivity) activity).isReplaceMode();
        }
        // The cast fails fast at attach time rather than on the first callback.
        try {
            listener = (GalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SceneChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (bucket != null) {
            // Computed before currentPage is overwritten; the title and currentImage refresh on
            // every call, but the listener hears only of an actual page change.
            boolean changed = (currentPage != position);

            currentPage = position;

            // One-based display, e.g. position 0 in a 12-image bucket shows "1/12"; imageAdapter
            // must already be set.
            titleView.setText((position + 1) + "/" + bucket.getCount());
            currentImage = imageAdapter.getItemAt(position);

            if (changed && listener != null) {
                listener.onPageChanged(currentImage, currentPage,
                    bucket.getCount());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Drops taps that follow another too quickly.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        // 点击右上角的相机按钮
        if (id == R.id.btn_toolbar_right_navi) {
            if (listener != null) {
                listener.onNavigationClick();
            }
        } else
            // 点击左上按钮退出
            if (id == R.id.btn_back) {
                if (listener != null) {
                    listener.onBackClick();
                }
            } else
                // 点击了功能介绍
                if (id == R.id.ll_advance_process_menu) {
                    // With only a default case, every mode sends the current image to
                    // onImageClick.
                    switch (fromTo) {
                        default:
                            if (listener != null) {
                                listener.onImageClick(currentImage);
                            }
                            break;
                    }
                } else
                    // 确定添加
                    if (id == R.id.add_to_puzzle) {
                        // The event is reported only when the listener accepted the image; the
                        // toast shows only when the selection limit is reached, so a missing
                        // listener with room left does nothing.
                        if (selectionHelper.canSelectMore() && listener != null) {
                            boolean added = listener.onAddToPuzzle(bucket, currentImage, currentPage);
                            if (added) {
                                // 统计添加图片的方式
                                EventReporter.reportEventWithParam(
                                    AnalyticsEvents.addPictureEvent, "添加方式",
                                    "大图页确认添加");
                            }
                        } else {
                            if (!selectionHelper.canSelectMore()) {
                                ToastUtils.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(
                                    R.string.has_choosen_9));
                            }
                        }
                    } else if (id == R.id.btn_cancel) {
                        if (listener != null) {
                            listener.onCancelClick();
                        }
                    }
    }

    /**
     * Clamps to the range 0 to count-1; for an empty bucket the upper clamp gives -1.
     */
    private void clampCurrentPage() {
        if (currentPage < 0) {
            currentPage = 0;
        } else if (bucket != null && currentPage >= bucket.getCount()) {
            currentPage = bucket.getCount() - 1;
        }
    }

    private void loadImages() {
        // Runs on the shared thread pool, so loads started close together overlap, each
        // with its own dialog.
        new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each task owns its own loading dialog, created in onPreExecute and closed in onImagesLoaded.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, List<ImageInfo>> {
        private LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Needs the fragment attached, since the dialog is built on its activity.
            progressDialog = new LoadingDialog(GalleryFragment.this.getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected List<ImageInfo> doInBackground(Void... params) {
            return loadImagesInBackground(params);
        }

        @Override
        protected void onPostExecute(List<ImageInfo> infos) {
            onImagesLoaded(infos);
        }

        protected List<ImageInfo> loadImagesInBackground(Void... params) {
            List<ImageInfo> infos = null;
            try {
                BucketInfo oldBucket;
                // Takes a snapshot under the fragment lock so the provider lookups run without
                // holding it.
                synchronized (GalleryFragment.this) {
                    oldBucket = bucket;
                }
                if (oldBucket != null) {
                    BucketInfo copyBucket = BucketUtils.getBucketById(
                        getActivity(), oldBucket.getBucketId(), false);
                    if (copyBucket == null) {
                        copyBucket = BucketUtils.getBucketByDir(getActivity(),
                            oldBucket.getBucketPath(), false);
                    }
                    synchronized (GalleryFragment.this) {
                        // Installs the fresh copy only if setBucket has not switched buckets
                        // meanwhile, so an older load cannot overwrite a newer choice; a failed
                        // lookup stores null, which onImagesLoaded reports as an empty bucket.
                        if (bucket == oldBucket) {
                            bucket = copyBucket;
                        }
                    }
                }

                try {
                    // With a null bucket the resulting exception is caught here and lastModified
                    // keeps its old value.
                    lastModified = new File(bucket.getBucketPath()).lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Images are queried with video excluded.
                if (bucket != null) {
                    infos = BucketUtils.getImagesInBucket(BaseApplication.getApplication(), bucket.getBucketId(), false,
                        shouldLoadImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Debug.error("FragmentGallery", e.toString());
            }
            return infos;
        }

        protected void onImagesLoaded(List<ImageInfo> imageInfos) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A null bucket or one with id 0 is reported only while the fragment is visible, and
            // the method returns before building any adapter.
            if (listener != null && !GalleryFragment.this.isHidden() && (bucket == null || bucket.getBucketId() == 0)) {
                listener.onEmptyBucket();
                return;
            }

            if (bucket != null && backButton != null && titleView != null) {
                clampCurrentPage();
                titleView.setText((currentPage + 1) + "/"
                    + bucket.getCount());
            }

            // A new adapter is built on each load; a null result or missing pager keeps the
            // previous one.
            ImagePagerAdapter newAdapter = new ImagePagerAdapter();

            if (pager != null && imageInfos != null) {
                newAdapter.addItems(imageInfos);
                imageAdapter = newAdapter;
                pager.setAdapter(imageAdapter);
                pager.setCurrentItem(currentPage, false);
            }

            // Calls onPageSelected directly so the title and currentImage are set for the first
            // page; because currentPage is already 0, changed is false and the listener is not
            // notified here.
            if (currentPage == 0 && imageAdapter != null && imageAdapter.getCount() > 0) {
                onPageSelected(0);
            }
        }
    }
}
