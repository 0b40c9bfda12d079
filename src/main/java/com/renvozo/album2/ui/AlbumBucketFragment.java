/*
 * Shows the device's album folders as a list the user picks from, and hands each click to a
 * BucketListListener taken from the host activity at attach or set through setListener. Settings
 * come from the factory arguments on first creation and from saved state afterwards, under the
 * same keys onSaveInstanceState writes. Loading runs in BucketLoadTask: it may refresh
 * defaultBucket, fetches every bucket off the main thread behind an optional loading dialog, then
 * fills the adapter and switches the empty view on or off. loadData compares each loaded bucket's
 * folder modification time with the stored one and reloads the whole list when any differs.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.album2.adapter.AlbumDirAdapter;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.util.BucketUtils;
import com.renvozo.res.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.device.NotchHelper;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.util.TransitionUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumBucketFragment extends BaseImageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private BucketListListener listener;

    private View backButton = null;
    private View cancelButton = null;
    private boolean backEnabled = true;

    /**
     * Screen mode passed in by the caller; onStart skips loading when it is 0, so
     * newInstanceWithVideo instances load only through loadData or an explicit loadBuckets call.
     */
    private int fromTo;
    private ListView listView;
    private AlbumDirAdapter adapter;
    private BucketInfo selectedBucket;
    /**
     * Starts as the same object as selectedBucket and is replaced on the worker thread by a fresh
     * lookup from BucketLoadTask.
     */
    private BucketInfo defaultBucket;
    private View emptyView;
    private boolean showCameraEntrance = true; // 是否显示"相机"入口
    /**
     * 是否需要显示视频
     */
    private boolean needShowVideo = false;
    /**
     * 是否刘海屏需要适配
     */
    private boolean needFitStatusBar = false;
    /**
     * When true, showDialog never opens the loading dialog.
     */
    private boolean keepWindowFocus = false;

    /**
     * Only assigned by onBucketsLoaded with a non-null result, so loadData does nothing until the
     * first load completes.
     */
    private List<BucketInfo> buckets;
    private BucketLoadTask loadTask;

    public interface BucketListListener {
        void onBucketBackClick();

        void onCancelClick();

        void onBucketSelected(BucketInfo info);

        // 点击了右上角的导航，比如相机之类的
        void onNavigationClick();
    }

    /**
     * Argument keys must match what onCreate reads; NeedShowVideo, NeedFitStatusBar and
     * KeepWindowFocus are left out, so onCreate's false defaults apply.
     */
    public static AlbumBucketFragment newInstance(BucketInfo defaultBucket, int fromTo, boolean showCameraEntrance) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("DefaultBucket", defaultBucket);
        bundle.putInt("FromTo", fromTo);
        bundle.putBoolean("key_show_camera_entrance", showCameraEntrance);

        AlbumBucketFragment fragment = new AlbumBucketFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Fixes fromTo at 0 and hides the camera entrance; both the status bar fit and the keep-focus
     * flag follow the notch check made at creation time.
     */
    public static AlbumBucketFragment newInstanceWithVideo(BucketInfo defaultBucket, boolean showVideo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("DefaultBucket", defaultBucket);
        bundle.putInt("FromTo", 0);
        bundle.putBoolean("key_show_camera_entrance", false);
        bundle.putBoolean("NeedShowVideo", showVideo);
        bundle.putBoolean("NeedFitStatusBar", NotchHelper.isNotchDevice());
        bundle.putBoolean("KeepWindowFocus", NotchHelper.isNotchDevice());

        AlbumBucketFragment fragment = new AlbumBucketFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Works in place on the loaded list and reloads at most once per call, however many buckets
     * changed.
     */
    @Override
    protected void loadData() {
        if (buckets != null) {
            int count = buckets.size();
            boolean changed = false;
            try {
                for (int i = 0; i < count; i++) {
                    // A bucket without a path gets its thumbnail's parent folder, e.g. thumbnail
                    // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"; a null thumbnail path makes the
                    // File constructor throw, which the catch below absorbs and which ends the
                    // scan.
                    if (buckets.get(i).getBucketPath() == null) {
                        buckets.get(i).setBucketPath(new File(buckets.get(i).getThumbPath()).getParent());
                    }

                    if (buckets.get(i).getBucketPath() != null) {
                        File f = new File(buckets.get(i).getBucketPath());
                        // The stored time is overwritten right after the comparison, so a second
                        // call with no folder changes finds nothing changed and does not reload
                        // again.
                        changed |= (buckets.get(i).getModifiedTime() != f.lastModified());
                        buckets.get(i).setModifiedTime(f.lastModified());
                    }
                }
                if (changed) {
                    loadBuckets();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments; a missing FromTo defaults to 1, which makes
        // onStart load.
        if (savedInstanceState != null) {
            selectedBucket = (BucketInfo) savedInstanceState.getParcelable("SaveSelectedBucket");
            defaultBucket = (BucketInfo) savedInstanceState.getParcelable("SaveDefaultBucket");
            fromTo = savedInstanceState.getInt("SaveFromTo", 1);
            showCameraEntrance = savedInstanceState.getBoolean("key_show_camera_entrance", true);
            needShowVideo = savedInstanceState.getBoolean("NeedShowVideo", false);
            needFitStatusBar = savedInstanceState.getBoolean("NeedFitStatusBar", false);
            keepWindowFocus = savedInstanceState.getBoolean("KeepWindowFocus", false);
        } else {
            selectedBucket = (BucketInfo) getArguments().getParcelable("DefaultBucket");
            defaultBucket = selectedBucket;

            fromTo = getArguments().getInt("FromTo", 1);
            showCameraEntrance = getArguments().getBoolean("key_show_camera_entrance", true);
            needShowVideo = getArguments().getBoolean("NeedShowVideo", false);
            needFitStatusBar = getArguments().getBoolean("NeedFitStatusBar", false);
            keepWindowFocus = getArguments().getBoolean("KeepWindowFocus", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_bucket, container, false);

        listView = (ListView) fragmentView.findViewById(R.id.album_list);
        emptyView = fragmentView.findViewById(R.id.album_empty_view);

        listView.setOnItemClickListener(this);
        adapter = new AlbumDirAdapter();

        listView.setAdapter(adapter);

        backButton = fragmentView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        cancelButton = fragmentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        TextView titleView = (TextView) fragmentView.findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.album_name);
        View rightNaviButton = fragmentView.findViewById(R.id.btn_toolbar_right_navi);

        // The empty view becomes clickable only together with the camera button, and both route to
        // onNavigationClick; INVISIBLE keeps the button's layout space.
        if (showCameraEntrance) {
            emptyView.setOnClickListener(this);
            rightNaviButton.setVisibility(View.VISIBLE);
            rightNaviButton.setOnClickListener(this);
        } else {
            rightNaviButton.setVisibility(View.INVISIBLE);
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs both the flag from creation and a live notch check before adjusting the top bar.
        if (needFitStatusBar) {
            if (NotchHelper.isNotchDevice()) {
                ViewGroup topBar = (ViewGroup) view.findViewById(R.id.topbar);
                StatusBarHelper.fitTopBar(topBar);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (fromTo != 0) {
            loadBuckets();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a BucketListListener leaves any listener set through setListener in
        // place; onDetach clears it in both cases.
        if (activity instanceof BucketListListener) {
            listener = (BucketListListener) activity;
        }
    }

    public void setListener(BucketListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("SaveSelectedBucket", selectedBucket);
        outState.putParcelable("SaveDefaultBucket", defaultBucket);
        outState.putInt("SaveFromTo", fromTo);
        outState.putBoolean("key_show_camera_entrance", showCameraEntrance);
        outState.putBoolean("NeedShowVideo", needShowVideo);
        outState.putBoolean("NeedFitStatusBar", needFitStatusBar);
        outState.putBoolean("KeepWindowFocus", keepWindowFocus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the host intent's extras, so it must run after onCreateView has assigned
        // backButton and cancelButton; both extras default to showing the button.
        backEnabled = getActivity().getIntent().getBooleanExtra("back_enable", true);

        if (backEnabled) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        boolean cancelButtonOn = getActivity().getIntent().getBooleanExtra("enable_cancel_button", true);
        if (!cancelButtonOn) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch does nothing when no listener is attached.
        int id = v.getId();
        if (id == R.id.btn_back) { // 左上角的虚线退出
            if (listener != null) {
                listener.onBucketBackClick();
            }
        } else if (id == R.id.btn_toolbar_right_navi || id == R.id.album_empty_view) { // 点击相机
            if (listener != null) {
                listener.onNavigationClick();
            }
        } else if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancelClick();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The chosen bucket is stored so onSaveInstanceState can restore it.
        selectedBucket = (BucketInfo) adapterView.getItemAtPosition(position);
        listener.onBucketSelected(selectedBucket);
    }

    /**
     * Each call creates a single-thread executor, and shutdown after submission lets that one
     * queued task finish before the thread ends; loadTask is replaced each time, so
     * showLoadingDialog only affects the latest load.
     */
    public void loadBuckets() {
        loadTask = new BucketLoadTask();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        loadTask.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Does nothing before the first loadBuckets call.
     */
    public void showLoadingDialog() {
        if (null != loadTask)
            loadTask.showDialog();
    }

    /**
     * The loading flag is true from onPreExecute until dismissDialog, which limits when showDialog
     * may open the dialog.
     */
    private class BucketLoadTask extends AsyncTask<Void, Void, List<BucketInfo>> {
        private boolean loading;

        private LoadingDialog progressDialog;

        public void showDialog() {
            // Also skipped while a screen transition is animating; errors from building or showing
            // the dialog are printed and ignored.
            if (!keepWindowFocus && loading) {
                if (TransitionUtil.isAnimating())
                    return;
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

        public void dismissDialog() {
            // Clearing loading first stops later showLoadingDialog calls from reopening the dialog
            // once results have arrived.
            loading = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            showDialog();
        }

        @Override
        protected List<BucketInfo> doInBackground(Void... params) {
            return loadBucketsInBackground(params);
        }

        @Override
        protected void onPostExecute(List<BucketInfo> infos) {
            onBucketsLoaded(infos);
        }

        protected List<BucketInfo> loadBucketsInBackground(Void... params) {
            // Looks the default bucket up by id first and falls back to its directory;
            // defaultBucket is replaced only by a non-null result, so a failed lookup keeps the
            // previous value.
            if (defaultBucket != null) {
                BucketInfo defaultBucketCopy = null;
                defaultBucketCopy = BucketUtils.getBucketById(BaseApplication.getApplication(), defaultBucket.getBucketId(), needShowVideo);

                if (defaultBucketCopy == null) {
                    defaultBucketCopy = BucketUtils.getBucketByDir(BaseApplication.getApplication(), defaultBucket.getBucketPath(), needShowVideo);
                    if (defaultBucketCopy != null) {
                        defaultBucket = defaultBucketCopy;
                    }
                } else {
                    defaultBucket = defaultBucketCopy;
                }
            }

            // The full list is fetched whether or not the default bucket was found.
            return BucketUtils.getAllBuckets(BaseApplication.getApplication(), needShowVideo, shouldLoadImages());
        }

        protected void onBucketsLoaded(List<BucketInfo> bucketInfos) {
            // A null result leaves the previous list and adapter contents as they were.
            if (adapter != null && bucketInfos != null) {
                buckets = bucketInfos;
                adapter.setItems(buckets);
            }

            // Dismissed before the empty-state check so the dialog closes on every outcome.
            dismissDialog();

            // A null or empty result shows the empty view; a list with items hides it.
            if (bucketInfos == null || bucketInfos.size() == 0) {
                if (listView != null && emptyView != null) {
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
