/*
 * Starts in the folder derived from the curPath extra and lists its subfolders once write
 * permission is granted. Row taps step down into a folder, and back steps up until the root fixed
 * in initPaths. listFolder is the one place that replaces mFolderNames and mCurPath together, and
 * the adapter and each view holder read both fields live when binding rows. A tap on a row's icon,
 * rather than on the row, runs chooseFolder, which writes that folder's path to AppConfig and sets
 * a result. A toolbar button opens a dialog that creates a subfolder and then re-lists the current
 * folder.
 */
package com.renvozo.mtxx.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.StorageDirs;
import com.mt.apptools.AppTools;
import com.mt.apptools.FileUtils;
import com.mt.mtxx.media.MediaStorage;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Lets the user browse folders under external storage and mark one as the stored save path. mRoot
 * ends with "/", and so do paths built by enterFolder. goToParentFolder compares them as plain
 * strings, so a path without the trailing slash never equals the root.
 */
public class ChooseFolderActivity extends MTActivity {

    /**
     * Names of the subfolders of mCurPath, in the order FileUtils returned them; row positions
     * index straight into this array.
     */
    String[] mFolderNames;
    /**
     * Folder being shown; when set by enterFolder it ends with "/", so child paths are built by
     * plain concatenation.
     */
    String mCurPath;
    String mRoot;
    /**
     * The curPath extra as received; it is read only in initPaths, to derive the first folder.
     */
    String mStartPath;
    FileUtils mFolderHelper;
    ListView mListFolder;
    TextView mEmptyView;
    TextView mPath;
    View mRightNaviLayout;
    View mButtonBackLayout;
    Button btnNewFolder;
    ButtonClickListener listener;
    // 当前选择的目录项
    protected String mChosenFolder;
    TextView mTvTitle;
    /**
     * 所选的索引
     */
    int mChooseIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__activity_folder_chooser);
        // One listener instance serves the new-folder, right toolbar and back buttons, switching
        // on view id.
        listener = new ButtonClickListener();

        mListFolder = (ListView) findViewById(R.id.listfolder);
        mListFolder.setOnItemClickListener(new ItemClickListener());
        // The spacer footer is added with null data and isSelectable false, so it is not treated
        // as a folder row.
        mListFolder.addFooterView(createFooterView(), null, false);
        mEmptyView = (TextView) findViewById(R.id.tvw_empty);

        btnNewFolder = (Button) findViewById(R.id.btn_choosefolder_newfolder);
        btnNewFolder.setOnClickListener(listener);
        mRightNaviLayout = findViewById(R.id.btn_toolbar_right_navi);
        mRightNaviLayout.setOnClickListener(listener);
        mPath = (TextView) findViewById(R.id.tv_choosefolder_path);
        mButtonBackLayout = findViewById(R.id.btn_back);
        mButtonBackLayout.setOnClickListener(listener);
        mTvTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        // Paths are set before the permission request, so mCurPath is ready when the grant
        // callback lists it.
        initPaths();

        // The adapter is attached only inside this grant callback; until then the list has no
        // adapter and shows no rows.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new EmptyPermissionCallback() {
            @Override
            public void onPermissionsGranted(String[] permissions) {
                // Only one permission is requested, so checking the first entry is enough to know
                // the grant is for storage.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    bindFolderList();
                }
            }
        });
    }

    // 调整listView的高度，防止ListView的需要滚动时无法显示所有列
    private View createFooterView() {
        View mFooterView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 75 dp is converted to pixels for the current screen, for example 150 px at a density of
        // 2.0.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        mFooterView.setLayoutParams(params);
        return mFooterView;
    }

    @Override
    public boolean isDefaultBehaviorEnabled() {
        return false;
    }

    private void initPaths() {
        mFolderHelper = new FileUtils();
        mRoot = Environment.getExternalStorageDirectory().getPath() + "/";
        Debug.log("ChooseFolderActivity", "root=" + mRoot);
        // Before KitKat the root is cut to its first path segment, so the user may climb higher;
        // for example "/mnt/sdcard/" gives an indexOf of 4 and becomes "/mnt/".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 仅显示到第一层目录
            if (mRoot != null && mRoot.length() > 1) {
                int index = mRoot.indexOf("/", 1);
                if (index > 0) {
                    mRoot = mRoot.substring(0, index + 1);
                }
            }
            Debug.log("ChooseFolderActivity", "root=" + mRoot);
        }

        mStartPath = getIntent().getStringExtra("curPath");
        Debug.log("ChooseFolderActivity", "onCreate->mCurSavePath=" + mStartPath);
        // Listing starts in the folder FileUtils.getParentDirectory derives from the passed path,
        // not in the passed path itself.
        mCurPath = mFolderHelper.getParentDirectory(mStartPath);
    }

    private void bindFolderList() {
        // listFolder runs before setAdapter, so the adapter's first getCount already sees the
        // loaded names.
        listFolder(mCurPath);
        mListFolder.setAdapter(mAdapterFolder);
    }

    void listFolder(String path) {
        try {
            mFolderNames = mFolderHelper.listFolders(path);
            // On a null listing mFolderNames becomes null while mCurPath and the labels keep the
            // old folder; goToParentFolder then sees an unchanged path and reports no move.
            if (mFolderNames == null) {
                ToastUtils.showRes(R.string.meitu_app__dir_read_failed);
                return;
            } else if (mFolderNames.length == 0) {
                // An empty listing still counts as success: the folder is entered and the empty
                // hint is shown.
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }

            mCurPath = path;// 设置当前路径

            // Any earlier row choice belongs to the old folder, so it is cleared on each
            // successful listing.
            mChosenFolder = null;

            mPath.setText(mCurPath);
            mTvTitle.setText(mFolderHelper.getParentFolderName(mCurPath));
            // Rows are redrawn from the new names, and each row re-reads the stored path to pick
            // its icon.
            mAdapterFolder.notifyDataSetChanged();
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * This moves up one folder. It returns true when mCurPath is not the root string and the
     * parent listing changed it, so callers treat the back action as handled.
     */
    public boolean goToParentFolder() {
        boolean ret = false;
        try {
            Debug.log("ChooseFolderActivity", "mCurPath=" + mCurPath + " root=" + mRoot);
            if (!mRoot.equals(mCurPath)) {
                String previousPath = mCurPath;
                listFolder(mFolderHelper.getParentDirectory(mCurPath));
                ret = !previousPath.equals(mCurPath);
            }
        } catch (Exception e) {
            Debug.logException(e);
        }
        return ret;
    }

    private void enterFolder(int i) {
        // The trailing "/" keeps mCurPath ending with a separator, so the next level can be
        // appended directly; for example "/sdcard/" plus "DCIM" gives "/sdcard/DCIM/".
        String sNewPath = mCurPath + mFolderNames[i] + "/";

        // 如果目录不可读，则不允许进入该目录
        File folder = new File(sNewPath);
        // An unreadable folder is refused before listing, and the current folder stays on screen.
        if (!folder.canRead()) {
            ToastUtils.showRes(R.string.meitu_app__cant_open_dir_choose_other);
        } else {
            listFolder(sNewPath);
        }
    }

    /**
     * 检测文件夹名是否不含非法字符
     *
     * @param folder
     * @return true-可用 false-不可用
     */
    private boolean isPermissionAsked(String folder) {
        String[] notAllowed;

        boolean result = true;

        // Splitting on spaces yields ten one-character tokens: . | \ / : * ? " < >. Any name
        // containing one of them is rejected, so "a.b" returns false and "Photos" returns true.
        notAllowed = ". | \\ / : * ? \" < >".split(" ");

        for (String str : notAllowed) {
            if (folder.contains(str)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * The context argument is used only for the dialog builder, while the input layout is inflated
     * with this activity; on success parentPath is re-listed so the new folder shows up.
     */
    public void showNewFolderDialog(Context context, final String parentPath) {
        View dialogContent = View.inflate(this, R.layout.meitu_app__choose_folder_input_layout, null);
        final EditText inputField = (EditText) dialogContent.findViewById(R.id.et_input);
        AlertDialog chooseFolder = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.meitu_app__set_inputFolderName)).setView(dialogContent)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    String _fileName = "";

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input is trimmed, so a name made only of spaces counts as empty.
                        _fileName = inputField.getText().toString().trim();
                        try {
                            // Checks run in order: empty name, forbidden characters, existing
                            // entry, then mkdir. Each rejection passes true to
                            // AppTools.setDialogShowing; the created-folder branch and the
                            // negative button pass false.
                            if (TextUtils.isEmpty(_fileName)) {
                                ToastUtils.showText(getString(R.string.meitu_app__set_inputFolderName));
                                AppTools.setDialogShowing(dialog, true);
                            } else if (!isPermissionAsked(_fileName)) {
                                // The same ten characters that isPermissionAsked rejects are shown
                                // to the user through the format string.
                                ToastUtils.showText(String.format(getString(R.string.meitu_app__set_unallowSymbolic), ".|\\/:*?\"<>"));
                                AppTools.setDialogShowing(dialog, true);
                            } else {
                                File file = new File(parentPath + "/" + _fileName);
                                // exists() is also true for a plain file, so a file with the same
                                // name blocks the folder too.
                                if (file.exists()) {
                                    ToastUtils.showText(getString(R.string.meitu_app__set_folderExist));
                                    AppTools.setDialogShowing(dialog, true);
                                } else {
                                    // mkdir creates only this one level and returns false if
                                    // parentPath itself does not exist.
                                    if (file.mkdir()) {
                                        // 新建成功
                                        listFolder(parentPath);
                                        AppTools.setDialogShowing(dialog, false);
                                    } else {
                                        ToastUtils.showText(getString(R.string.meitu_app__cant_new_folder));
                                        AppTools.setDialogShowing(dialog, true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Debug.logException(e);
                        }
                        // Runs after every positive click, rejections included, so the keyboard is
                        // hidden after each tap.
                        toggleSoftInput(null, false);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppTools.setDialogShowing(dialog, false);
                        toggleSoftInput(null, false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing by back or an outside touch comes here instead of the
                        // negative button, so the keyboard is hidden in that case too.
                        toggleSoftInput(null, false);
                    }
                }).create();
        chooseFolder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard is requested only once the dialog is shown, when the input field is
                // attached to a window.
                toggleSoftInput(inputField, true);
            }
        });
        chooseFolder.show();
    }

    /**
     * Showing needs the target view, while hiding uses the decor view's window token, which is why
     * callers pass null when hiding.
     */
    private void toggleSoftInput(View editView, boolean isShow) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (isShow) {
                inputMethodManager.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first climbs one folder; the default back handling runs only at the root or when
        // the parent cannot be listed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goToParentFolder()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created by a field initializer with this activity, before onCreate runs; it reads
     * mFolderNames and mCurPath live and keeps no copies.
     */
    private FolderAdapter mAdapterFolder = new FolderAdapter(this);

    // 给ListView绑定自己的点击监听器
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * A row tap enters the folder; choosing it as the save path is done by the row's icon, in
         * FolderViewHolder.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            try {
                String folderName = mFolderNames[arg2];

                // There is no trailing "/" here, unlike in enterFolder, because this path only
                // feeds the permission check.
                String newPath = mCurPath + folderName;

                File file = new File(newPath);
                // A folder is refused only when it is neither writable nor readable; enterFolder
                // then checks readability again on its own.
                if (!file.canWrite() && !file.canRead()) {
                    ToastUtils.showRes(R.string.meitu_app__cant_save2_dir_choose_other);
                } else {
                    mChosenFolder = folderName;
                    enterFolder(arg2);
                }
            } catch (Exception e) {
                Debug.logException(e);
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_back: {
                    // At the root, or when the parent cannot be listed, the back button closes the
                    // screen.
                    if (!goToParentFolder()) {
                        finish();
                    }
                    break;
                }
                case R.id.btn_choosefolder_newfolder: {
                    // Three gates apply in order: on KitKat and later StorageDirs must report
                    // mCurPath writable, then MediaStorage must report enough space, then
                    // File.canWrite must pass before the dialog opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StorageDirs.isDirectoryWritable(mCurPath)) {
                        ToastUtils.showText(getString(R.string.meitu_app__cant_new_folder));
                    } else if (!MediaStorage.hasEnoughStorage()) {
                        ToastUtils.showRes(R.string.storage_no_enough);
                    } else {
                        File path = new File(mCurPath);
                        if (path.canWrite()) {
                            showNewFolderDialog(ChooseFolderActivity.this, mCurPath);
                        } else {
                            ToastUtils.showRes(R.string.meitu_app__cant_new_folder);
                        }
                    }
                    break;
                }
                case R.id.btn_toolbar_right_navi: {
                    finish();
                    break;
                }
            }
        }

    }

    // 选择和显示ListView的数据适配器
    private class FolderAdapter extends BaseAdapter {
        /**
         * Holds the context weakly; getView inflates each new row with whatever it returns.
         */
        private WeakReference<Context> mContext;

        FolderAdapter(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public int getCount() {
            // Zero rows before any listing is loaded and after a listing that returned null.
            return mFolderNames != null ? mFolderNames.length : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are looked up by position in mFolderNames, so item objects and ids are not
            // used.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;

            // A new row inflates its layout and stores its holder as the tag; a recycled row
            // reuses that holder with a new position.
            if (convertView == null) {
                convertView = View.inflate(mContext.get(), R.layout.meitu_app__folder_list_item, null);
                holder = new FolderViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvw_foldername);
                holder.chosenIcon = (ImageView) convertView.findViewById(R.id.imgvw_choosefolder_chosen);
                // 缓存 holder
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            holder.setPosition(position);
            holder.bindView();
            return convertView;
        }

    }

    /**
     * Because views are recycled, index is reset on every getView before bindView reads it, and
     * icon taps use the row's current position.
     */
    private class FolderViewHolder implements View.OnClickListener {
        /** 当前view对应的列表item位置 */
        private int index;
        /** 文件夹名 */
        TextView nameView;
        /**
         * 文件夹选择图标
         */
        private ImageView chosenIcon;

        // 更新此 view 对应的位置
        public void setPosition(int position) {
            this.index = position;
        }

        /**
         * Returns true when both paths share a parent File, for example "/sdcard/DCIM/Camera" and
         * "/sdcard/DCIM/Shots". A path with no parent makes getParentFile return null; the
         * resulting exception is caught and false is returned.
         */
        private boolean isSameParentDir(String path1, String path2) {
            try {
                File file_1 = new File(path1);
                File file_2 = new File(path2);
                if (file_1.getParentFile().equals(file_2.getParentFile())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private void chooseFolder() {
            // The stored save path, compared with this row's full path, which is built without a
            // trailing slash.
            String lastPath = AppConfig.getInstance().getStoredChannel(ChooseFolderActivity.this);
            String folderName = mCurPath + mFolderNames[index];
            // Returns early when nothing is stored yet, or when the tapped row is the one bindView
            // last marked and it shares a parent with the stored path.
            if (TextUtils.isEmpty(lastPath) || TextUtils.isEmpty(folderName)
                    || (isSameParentDir(lastPath, folderName) && mChooseIndex == index)) {
                return;
            }
            File folder = new File(folderName);
            // Write access is checked twice: File.canWrite first, then
            // StorageDirs.isDirectoryWritable on KitKat and later.
            if (!folder.canWrite()) {
                ToastUtils.showRes(R.string.meitu_app__cant_open_dir_choose_other);
            } else {
                // 判断写入权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StorageDirs.isDirectoryWritable(folderName)) {
                    ToastUtils.showText(getString(R.string.meitu_app__cant_save2_dir_choose_other));
                } else {
                    // notifyDataSetChanged only schedules a relayout, so the rows rebind after the
                    // new path is stored below, and the chosen icon moves to this row.
                    mAdapterFolder.notifyDataSetChanged();
                    AppConfig.getInstance().setStoredChannel(ChooseFolderActivity.this, folderName);
                    Intent i = new Intent();
                    // The result is set but the screen stays open; the result is delivered when
                    // the user leaves.
                    setResult(4096, i);
                }
            }
        }

        // 将当前 holder 绑定到 指定的数据对象
        void bindView() {
            try {
                nameView.setLines(1);
                nameView.setText(mFolderNames[index]);

                chosenIcon.setOnClickListener(this);
                // The icon is marked only on an exact string match, so the stored path must be in
                // the same form that chooseFolder saves.
                String selectedItem = mCurPath + mFolderNames[index];
                String currentPath = AppConfig.getInstance().getStoredChannel(getApplicationContext());
                if (selectedItem.equals(currentPath)) {
                    chosenIcon.setImageResource(R.drawable.meitu_app__imgvw_choosefolder_chosen);
                    // Remembers which row shows the chosen icon, so chooseFolder can ignore a
                    // second tap on that row.
                    mChooseIndex = index;
                } else {
                    chosenIcon.setImageResource(R.drawable.meitu_app__imgvw_choosefolder_unchosen);
                }
            } catch (Exception e) {
                Debug.logException(e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // Any failure while choosing is logged, and the stored path is left as it was.
                chooseFolder();
            } catch (Exception e) {
                Debug.logException(e);
                e.printStackTrace();
            }
        }

    }

}
