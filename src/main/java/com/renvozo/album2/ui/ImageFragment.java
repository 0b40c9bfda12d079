/*
 * Shows the images of one media bucket in a grid, can put an ad banner header above it, and passes
 * taps on to a host listener. Settings come from the newInstance arguments, or from the
 * saved-state bundle when one exists, and onCreateView builds the grid, adapter and banner from
 * them. LoadImagesTask looks the default and current buckets up again on a background executor and
 * queries their images. Its onPostExecute then fills the adapter and title, or asks the listener
 * to show the bucket list. saveState and restoreState carry the grid's scroll position across
 * fragment instances through static SelectionManager fields.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.album2.adapter.ImageGridAdapter;
import com.renvozo.album2.analytics.AnalyticsEvents;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.BucketUtils;
import com.renvozo.album2.util.ImageSpecUtils;
import com.renvozo.analytics.EventReporter;
import com.renvozo.business.ads.core.util.AdsUtils.AdsChecks;
import com.renvozo.business.ads.core.util.bridge.AdsBridge;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.model.AdSlotInfo;
import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.util.TransitionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ImageFragment extends BaseImageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ImageGridAdapter.OnPositionClickListener {
    private ImageGridAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private TextView titleView;
    /**
     * Replaced by loadImageInfos on the background thread and read on the UI thread;
     * setImageBucket and switchToDefaultBucket also replace it.
     */
    private volatile BucketInfo imageBucket;
    /**
     * Bucket from the arguments that switchToDefaultBucket returns to; each load looks it up again
     * as well.
     */
    private volatile BucketInfo defaultBucket;
    /**
     * Mode value: 0 is album mode (isAlbumMode), and 7 drops the banner and the row offset and
     * uses the bottom-fragment padding; when absent it reads as 1.
     */
    private int fromTo;
    private ViewGroup adContainer;
    private LoadImagesTask loadTask;
    /**
     * Modification time of the bucket directory at the last load; -1 never equals a time from
     * File.lastModified, so the first loadData always loads.
     */
    private long lastModified = -1;
    private boolean showCameraEntrance = true;
    private MtbBaseLayout adLayout;
    private boolean adDataReady = false;
    /**
     * Set only when the host is an AlbumActivity; onItemClick takes a separate path when it stays
     * null.
     */
    private SelectionManager albumHelper = null;

    private View cancelButton = null;

    /**
     * Set when the bucket changes and cleared once the posted setSelection(0) has run after the
     * next result arrives.
     */
    private boolean needScrollToTop = false;

    private boolean needShowVideo = false;

    private boolean needFitStatusBar = false;

    /**
     * When true, showProgress never opens the loading dialog.
     */
    private boolean keepWindowFocus = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AlbumActivity.class.isInstance(getActivity())) {
            albumHelper = ((AlbumActivity) getActivity()).getSelectionManager();
        }

        // cancelButton is assigned in onCreateView, which runs before onActivityCreated, so it is
        // set here; the intent extra defaults to showing the button.
        if (!getActivity().getIntent().getBooleanExtra("enable_cancel_button", true)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the settings into arguments that onCreate reads back under the same keys.
     */
    public static ImageFragment newInstance(BucketInfo defaultBucket, int from, boolean showCameraEntrance, boolean readyForAd) {
        Bundle args = new Bundle();
        args.putParcelable("DefaultImageBucket", defaultBucket);
        args.putInt("FromTo", from);
        args.putBoolean("key_show_camera_entrance", showCameraEntrance);
        args.putBoolean("key_ad_data_ready", readyForAd);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Video/album variant: fixes mode 0, hides the camera entrance (so setupAdBanner adds no
     * banner) and ties status-bar fitting and dialog suppression to notch detection.
     */
    public static ImageFragment newInstance(BucketInfo defaultBucket, boolean needForVideo) {
        Bundle args = new Bundle();
        args.putParcelable("DefaultImageBucket", defaultBucket);
        args.putInt("FromTo", 0);
        args.putBoolean("key_show_camera_entrance", false);
        args.putBoolean("key_ad_data_ready", true);
        args.putBoolean("NeedShowVideo", needForVideo);
        args.putBoolean("NeedFitStatusBar", NotchHelper.isNotchDevice());
        args.putBoolean("KeepWindowFocus", NotchHelper.isNotchDevice());
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes to static fields so a later instance showing the same bucket path can restore the
     * scroll position; a failure to save the grid state is only printed.
     */
    public void saveState() {
        if (gridView != null) {
            try {
                SelectionManager.savedParcelable = gridView.onSaveInstanceState();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (imageBucket != null && !TextUtils.isEmpty(imageBucket.getBucketPath())) {
            SelectionManager.savedPath = imageBucket.getBucketPath();
        }
    }

    public void restoreState() {
        if (gridView != null && SelectionManager.savedParcelable != null) {
            try {
                // Posted so the restore runs after onCreateView has set the adapter and returned,
                // not in the middle of view creation.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRestoreInstanceState(SelectionManager.savedParcelable);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the scroll state before the ad layout is torn down, so a recreated fragment can
        // restore it.
        saveState();
        if (adLayout != null) {
            adLayout.destroy();
        }
    }

    /**
     * Reloads only when the directory's modification time changed: with lastModified -1 and a time
     * of 1000 it loads and stores 1000, and the next call with 1000 skips the load. loadImageInfos
     * also stores the time.
     */
    @Override
    protected void loadData() {
        if (imageBucket != null) {
            try {
                File file = new File(imageBucket.getBucketPath());
                long modified = file.lastModified();
                if (lastModified != modified) {
                    lastModified = modified;
                    loadImages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLayout != null) {
            adLayout.attach(getActivity());

            // The ad resumes and the impression is reported only when the fragment is added and
            // visible and ads are not blocked for the host activity's simple class name.
            boolean isActivityForegrounding = isAdded() && !isHidden();
            if (isActivityForegrounding && !AdsChecks.isBlocked(getActivity().getClass().getSimpleName())) {
                adLayout.resume();

                AdSlotInfo count = new AdSlotInfo();
                count.key = "1";
                count.value = "ImageFragment";
                count.count = -1;
                AdsBridge.report(count);
            }

            // adLayout is created only by setupAdBanner inside onCreateView, which also creates
            // the adapter, so adapter is set whenever this runs.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLayout != null) {
            adLayout.pause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle wins over the arguments. Missing keys default to mode 1 and a shown
        // camera entrance, and every other flag defaults to false.
        if (null != savedInstanceState) {
            imageBucket = savedInstanceState.getParcelable("SaveImageBucket");
            defaultBucket = savedInstanceState.getParcelable("SaveDefaultBucket");
            fromTo = savedInstanceState.getInt("SaveFromTo", 1);
            showCameraEntrance = savedInstanceState.getBoolean("key_show_camera_entrance", true);
            adDataReady = savedInstanceState.getBoolean("key_ad_data_ready", false);
            needShowVideo = savedInstanceState.getBoolean("NeedShowVideo", false);
            needFitStatusBar = savedInstanceState.getBoolean("NeedFitStatusBar", false);
            keepWindowFocus = savedInstanceState.getBoolean("KeepWindowFocus", false);
        } else {
            // Both buckets start as the same argument value; only imageBucket changes later
            // through setImageBucket.
            imageBucket = getArguments().getParcelable("DefaultImageBucket");
            defaultBucket = getArguments().getParcelable("DefaultImageBucket");
            fromTo = getArguments().getInt("FromTo", 1);
            showCameraEntrance = getArguments().getBoolean("key_show_camera_entrance", true);
            adDataReady = getArguments().getBoolean("key_ad_data_ready", false);
            needShowVideo = getArguments().getBoolean("NeedShowVideo", false);
            needFitStatusBar = getArguments().getBoolean("NeedFitStatusBar", false);
            keepWindowFocus = getArguments().getBoolean("KeepWindowFocus", false);
        }
    }

    /**
     * Adds an 80dp banner as a non-selectable grid header only when the camera entrance is shown,
     * ad data is ready and the mode is not 7. It returns whether it added one, so onCreateView
     * skips the grid padding in that case.
     */
    private boolean setupAdBanner() {
        boolean flag;

        flag = false;

        if (showCameraEntrance && adDataReady && fromTo != 7) {
            adContainer = new FrameLayout(getActivity());
            adLayout = new MtbBaseLayout(getActivity());

            int height = DensityUtil.dip2px(getContext(), 80.0F);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            adLayout.setLayoutParams(params);

            adLayout.setPageId("image_select_page_banner");
            adLayout.setLoadListener(AdBannerCallback.create(this));
            adContainer.addView(adLayout);
            // A new FrameLayout is VISIBLE, so this hides it and clears the ad JSON; adapter is
            // still null here, so no refresh happens.
            hideBanner(adContainer);
            gridView.addHeaderView(adContainer, null, false);
            flag = true;
        }

        return flag;
    }

    /**
     * Acts only on a visible view, so repeated calls do nothing. It clears the ad content, hides
     * the view and refreshes the grid so the header's height change is laid out.
     */
    private void hideBanner(View banner) {
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            if (adLayout != null) {
                adLayout.setAdJson("");
            }

            banner.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the ad resumes and sends the same report as onResume; when hidden, a
        // new ad load starts and the banner is hidden until content arrives.
        if (!hidden) {
            if (adLayout != null) {
                adLayout.resume();
                AdSlotInfo count = new AdSlotInfo();
                count.key = "1";
                count.value = "ImageFragment";
                count.count = -1;
                AdsBridge.report(count);
            }
        } else {
            if (adLayout != null) {
                adLayout.load();
            }
            hideBanner(adContainer);
        }
    }

    @Override
    public void onStop() {
        // Destroys the ad before the superclass stops when ads are not allowed for the host
        // activity's simple class name.
        boolean isAdsAllowed = AdsChecks.isAllowed(getActivity().getClass().getSimpleName());
        if (!isAdsAllowed && adLayout != null) {
            adLayout.destroy();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumb, container, false);
        view.setBackgroundDrawable(null);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_thumbs);
        // Top and bottom padding is applied only when no banner header was added.
        boolean needPadding = !setupAdBanner();
        if (needPadding) {
            int paddingSizeHorizontal = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
            gridView.setPadding(0, paddingSizeHorizontal, 0, paddingSizeHorizontal);
        }

        // Mode 7 replaces the padding with a bottom gap the height of the cloud filter bottom
        // fragment.
        if (fromTo == 7) {
            int paddingSizeHorizontal = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
            int paddingSizeVertical = getResources().getDimensionPixelSize(R.dimen.cloud_filter_bottom_fragment_height);
            gridView.setPadding(0, paddingSizeHorizontal, 0, paddingSizeVertical);
        }

        ImageView noPhoto = (ImageView) view.findViewById(R.id.album_empty_view);
        noPhoto.setOnClickListener(this);
        // Tapping the empty view triggers onNavigationClick, the same as the right navigation
        // button (see onClick).
        gridView.setEmptyView(noPhoto);
        adapter = new ImageGridAdapter(isAlbumMode());
        adapter.setListener(this);

        // The row offset is 1 only under the same camera-entrance and not-mode-7 condition that
        // allows a banner, and 0 otherwise.
        if (showCameraEntrance && fromTo != 7) {
            adapter.setRowOffset(1);
        } else {
            adapter.setRowOffset(0);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(getScrollListener());

        // Restores the saved scroll position only when the saved path matches the bucket being
        // shown.
        if (!TextUtils.isEmpty(SelectionManager.savedPath)
                && imageBucket != null && SelectionManager.savedPath.equals(imageBucket.getBucketPath())) {
            restoreState();
        }

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        View nav = view.findViewById(R.id.btn_toolbar_right_navi);
        // INVISIBLE rather than GONE keeps the button's space in the toolbar, so the title's
        // position does not change.
        if (showCameraEntrance) {
            nav.setVisibility(View.VISIBLE);
            nav.setOnClickListener(this);
        } else {
            nav.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) view.findViewById(R.id.tv_toolbar_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fits the top bar under the status bar only when the flag was set and the device reports
        // a notch.
        if (needFitStatusBar && NotchHelper.isNotchDevice()) {
            StatusBarHelper.fitTopBar((ViewGroup) view.findViewById(R.id.topbar));
        }
    }

    private boolean isAlbumMode() {
        return fromTo == 0;
    }

    private boolean isAlbumModeWithVideo() {
        return isAlbumMode() && needShowVideo;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adLayout != null) {
            adLayout.detach(getActivity());
        }

        // Outside album mode, each start reloads the images; album mode does not load here.
        if (!isAlbumMode()) {
            loadImages();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read back in onCreate's saved-state branch.
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveImageBucket", imageBucket);
        outState.putParcelable("SaveDefaultBucket", defaultBucket);
        outState.putInt("SaveFromTo", fromTo);
        outState.putBoolean("key_show_camera_entrance", showCameraEntrance);
        outState.putBoolean("key_ad_data_ready", adDataReady);
        outState.putBoolean("NeedShowVideo", needShowVideo);
        outState.putBoolean("NeedFitStatusBar", needFitStatusBar);
        outState.putBoolean("KeepWindowFocus", keepWindowFocus);
    }

    private OnImageSelectListener imageSelectListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is bound only when the activity implements it; setCallback can set it
        // afterwards, and onDetach clears it.
        if (activity instanceof OnImageSelectListener) {
            imageSelectListener = (OnImageSelectListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        imageSelectListener = null;
    }

    public void setCallback(OnImageSelectListener callback) {
        imageSelectListener = callback;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_toolbar_right_navi) {
            if (null != imageSelectListener) {
                imageSelectListener.onNavigationClick();
            }
        } else if (viewId == R.id.btn_back) {
            if (null != imageSelectListener) {
                imageSelectListener.showBuckets();
            }
        } else if (viewId == R.id.album_empty_view) {
            if (null != imageSelectListener) {
                imageSelectListener.onNavigationClick();
            }
        } else if (viewId == R.id.btn_cancel) {
            if (imageSelectListener != null) {
                imageSelectListener.onCancelClick();
            }
        }
    }

    public void scrollToItem(ImageInfo info, int pos, int from) {
        // Scrolls only when pos is below the grid's item count; info and from are not read.
        if (gridView != null && !(pos >= gridView.getCount())) {
            gridView.smoothScrollToPosition(pos);
        }
    }

    @Override
    public void onPositionClick(int position) {
        // Opens the gallery only for a listener and a position inside the adapter's items.
        if (null != imageSelectListener && adapter != null && adapter.getCount() > 0 && position < adapter.getCount()) {
            ImageInfo pop = (ImageInfo) adapter.getItem(position);
            imageSelectListener.showGallery(imageBucket, pop, position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long row_id) {
        if (position < adapter.getCount()) {
            ImageInfo imageInfo = (ImageInfo) adapter.getItem(position);
            Uri popUri = imageInfo.getImageUri();
            // Without a selection manager the listener alone handles the tap, and nothing is
            // recorded here.
            if (albumHelper == null) {
                imageSelectListener.onAddToPuzzle(imageBucket, imageInfo, position);
            } else if (albumHelper.canSelectMore() && imageSelectListener != null) {
                boolean added = imageSelectListener.onAddToPuzzle(imageBucket, imageInfo, position);
                // The image is recorded in the selection only when the listener accepted it and
                // its aspect ratio is supported.
                if (ImageSpecUtils.isRatioSupported(imageInfo.getImagePath()) && added) {
                    albumHelper.addSelection(popUri, view);
                    EventReporter.reportEventWithParam(AnalyticsEvents.addPictureEvent, "添加方式", "点击小图添加");
                }
            } else {
                // Reached when no more can be selected, or when imageSelectListener is null.
                ToastUtils.show(BaseApplication.getApplication(),
                        BaseApplication.getApplication().getString(R.string.has_choosen_9));
            }
        }
    }

    /**
     * Removes uri from the selection manager, so it needs the host to be an AlbumActivity.
     */
    public void previewImage(Uri uri) {
        albumHelper.removeSelection(uri);
    }

    /**
     * A null bucket, or one equal to the current bucket, is ignored; otherwise the grid reloads
     * and scrolls to the top.
     */
    public synchronized void setImageBucket(BucketInfo bucket) {
        if (bucket != null && !bucket.equals(imageBucket)) {
            imageBucket = bucket;
            needScrollToTop = true;
            loadImages();
        }
    }

    public synchronized void switchToDefaultBucket() {
        if (defaultBucket != null) {
            imageBucket = defaultBucket;
            needScrollToTop = true;
            loadImages();
        }
    }

    /**
     * Each call starts a new task on its own new single-thread executor; loadTask keeps only the
     * latest task, for cancelLoad.
     */
    private void loadImages() {
        loadTask = new LoadImagesTask();
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * With reload false the grid is emptied by setting an empty array instead of querying again.
     */
    public void refreshImages(boolean reload) {
        if (reload) {
            loadImages();
        } else if (adapter != null) {
            ImageInfo[] imageInfos = {};
            adapter.setItemsArray(imageInfos);
        }
    }

    /**
     * Forwards to the current task's showProgress, which shows the dialog only while that task is
     * still loading.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.showProgress();
        }
    }

    /**
     * onPreExecute marks loading and shows the dialog, and doInBackground runs loadImageInfos.
     * onPostExecute passes the list to applyResult, and cancellation only hides the dialog.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<ImageInfo>> {
        private boolean showingProgress;
        private LoadingDialog progressDialog;

        @Override
        protected ArrayList<ImageInfo> doInBackground(Void... voids) {
            return loadImageInfos(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<ImageInfo> imageInfos) {
            applyResult(imageInfos);
        }

        public void showProgress() {
            // The dialog opens only when focus is not being kept, the task is still loading and no
            // transition is animating; it cannot be dismissed by the user.
            if (!keepWindowFocus && showingProgress && !TransitionUtil.isAnimating()) {
                try {
                    progressDialog = new LoadingDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        public void hideProgress() {
            // Cleared first so any later showProgress call on this task does nothing.
            showingProgress = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            showingProgress = true;
            showProgress();
        }

        /**
         * Looks each bucket up again by id, falling back to a lookup by directory path, so either
         * can become null. Any exception is printed, and the result is then null.
         */
        protected ArrayList<ImageInfo> loadImageInfos(Void... bucketInfos) {
            ArrayList<ImageInfo> result = null;
            try {
                if (defaultBucket != null) {
                    BucketInfo newBucket = BucketUtils.getBucketById(getActivity(), defaultBucket.getBucketId(), isAlbumModeWithVideo());
                    if (newBucket != null) {
                        defaultBucket = newBucket;
                    } else {
                        defaultBucket = BucketUtils.getBucketByDir(getActivity(), defaultBucket.getBucketPath(), isAlbumModeWithVideo());
                    }
                }

                if (imageBucket != null) {
                    BucketInfo newBucket = BucketUtils.getBucketById(getActivity(), imageBucket.getBucketId(), isAlbumModeWithVideo());
                    if (newBucket != null) {
                        imageBucket = newBucket;
                    } else {
                        imageBucket = BucketUtils.getBucketByDir(getActivity(), imageBucket.getBucketPath(), isAlbumModeWithVideo());
                    }
                }
                // A null imageBucket throws here, and the catch then returns null, so the adapter
                // is left as it was.
                lastModified = new File(imageBucket.getBucketPath()).lastModified();
                FragmentActivity activity = getActivity();
                if (imageBucket != null && activity != null) {
                    result = BucketUtils.getImagesInBucket(activity, imageBucket.getBucketId(), isAlbumModeWithVideo(), shouldLoadImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void applyResult(ArrayList<ImageInfo> imageInfos) {
            try {
                hideProgress();
                // When the listener is set and the fragment is visible, a missing bucket or bucket
                // id 0 shows the bucket list instead of filling the grid.
                if (null != imageSelectListener && !isHidden() && (imageBucket == null || imageBucket.getBucketId() == 0)) {
                    imageSelectListener.showBuckets();
                } else {
                    // A null result leaves the current items in place.
                    if (adapter != null && imageInfos != null) {
                        adapter.setItems(imageInfos);

                        if (gridView != null && adapter.getCount() > 0 && needScrollToTop) {
                            // Posted after setItems so the selection reset runs once the grid has
                            // the new items; the flag is cleared only then.
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gridView.setSelection(0);
                                    needScrollToTop = false;
                                }
                            });
                        }
                    }

                    if (titleView != null && imageBucket != null) {
                        titleView.setText(imageBucket.getBucketName());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Host callbacks; onAttach binds them from an implementing activity, and setCallback from any
     * caller.
     */
    public interface OnImageSelectListener {
        void onNavigationClick();

        void onCancelClick();

        /**
         * @param newBucket bucket object
         * @param info      image object
         * @param from      clicked position
         * @return 返回是否添加成功
         */
        boolean onAddToPuzzle(BucketInfo newBucket, ImageInfo info, int from);

        void showBuckets();

        /**
         * pos is the adapter position that was tapped.
         */
        void showGallery(BucketInfo info, ImageInfo gal, int pos);
    }
}
