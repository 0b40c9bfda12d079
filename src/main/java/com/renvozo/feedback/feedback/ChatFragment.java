/*
 * Shows a feedback conversation between the user and support as a pull-to-refresh chat list, with
 * a synthetic welcome row always at the top. On creation it marks unsent uploads as failed, then
 * fills the list from the local database (the newest 20 chats by id, plus pending image records).
 * Pulling down asks FeedbackApi for a page; the callback persists the page and posts it to a
 * main-looper handler, which merges it into chatList through the adapter. chatList is shared by
 * the fragment, the adapter and findChat, and adapter positions are offset by one because of the
 * welcome row. Subclasses supply the loading indicator, the isMeiYin flag, the welcome text and
 * the input hint, and several actions work only when the host activity is a FeedbackActivity.
 */
package com.renvozo.feedback.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.feedback.api.FeedbackApi;
import com.renvozo.feedback.api.ListPageCallback;
import com.renvozo.feedback.api.ListRefreshHandler;
import com.renvozo.feedback.api.RefreshListAdapter;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.bean.ChatFiled;
import com.renvozo.feedback.bean.DBHelper;
import com.renvozo.feedback.feedback.util.ChatUploader;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.feedback.feedback.util.NullableValues;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.feedback.feedback.util.UnicodeEscaper;
import com.renvozo.feedback.util.RateLimiter;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.widget.CircleImageView;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.mtxx.ExternalPushNotifier;
import com.renvozo.pushagent.getui.mtxx.PushPrefs;
import com.renvozo.pushagent.getui.oauth.OauthPrefs;
import com.mt.mtxx.mtxx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract base: concrete screens implement setLoading, isMeiYin, getWelcomeText and getInputHint.
 * As a PictureClickListener it closes an opened picture by popping the host's back stack.
 */
public abstract class ChatFragment extends Fragment implements PictureShowFragment.PictureClickListener {

    private static final String TAG = ChatFragment.class.getName();

    /**
     * Created in initViews, so it is null until onCreateView has run; most callers check for null
     * first.
     */
    protected ChatAdapter adapter;

    /**
     * 下拉刷新列表
     */
    private PullToRefreshListView listView;

    /**
     * Backing list for the adapter, kept in ascending id order with older pages put in front and
     * new messages appended at the end. Adapter position p maps to index p - 1 here.
     */
    protected List<Chat> chatList = new ArrayList<>();

    private InputMethodManager inputMethodManager = null;

    /**
     * True until the first page result is handled. While true, a refresh reloads from the newest
     * page and persists it, and the result replaces the list; afterwards a refresh loads an older
     * page and puts it in front.
     */
    private boolean isFirstLoad = true;

    /**
     * Kept between taps so repeated resend attempts with an empty contact field reuse one dialog;
     * reset to null when its OK button is pressed.
     */
    private CommonAlertDialog contactDialog;
    /**
     * Overlay view that hides the soft keyboard on touch down without consuming the touch.
     */
    private View touchMask;

    /**
     * Bound to the main looper, so API callbacks can post list updates from any thread.
     * super.handleMessage runs first for every message, so codes not handled here (such as 10) are
     * left to ListRefreshHandler.
     */
    ListRefreshHandler<Chat> handler = new ListRefreshHandler<Chat>(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 下拉刷新数据
                    if (ChatFragment.this.listView != null && ChatFragment.this.listView.isRefreshing()) {
                        ChatFragment.this.listView.onRefreshComplete();
                    }

                    // obj is the page posted by fetchChats and can be null; setChats accepts null.
                    ArrayList<Chat> chats = (ArrayList<Chat>) msg.obj;
                    if (adapter != null) {
                        // On the first load the old rows are cleared so the page replaces them;
                        // later pages are put in front of the rows already shown.
                        adapter.setChats(chats, isFirstLoad);
                    }

                    if (isFirstLoad) {
                        isFirstLoad = false;
                    }
                    break;
                case 7: // 下拉刷新出错
                    if (ChatFragment.this.listView != null) {
                        ChatFragment.this.listView.onRefreshComplete();
                    }
                    break;
                case 23: // 设置是否允许下拉刷新
                    // A null payload leaves the pull mode unchanged.
                    Boolean canRefresh = (Boolean) msg.obj;
                    if (canRefresh != null) {
                        setRefreshEnabled(canRefresh);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Pins the list to the bottom only when the user has scrolled to the last row, so new rows
     * then scroll into view; anywhere else NORMAL mode leaves the reading position alone. getCount
     * includes the welcome row, so the last position is chatList.size().
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 已经到底部
                        Debug.info(TAG, "to the end");
                        setListTranscriptMode(true);
                    } else {
                        setListTranscriptMode(false);
                        Debug.info(TAG, "un end");
                    }
                    break;
                default:
                    break;
            }

        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Row 0 is always the welcome chat built by createWelcomeChat; rows 1..n come from chatList.
     */
    protected class ChatAdapter extends RefreshListAdapter<Chat> {

        /**
         * Must equal the number of distinct TYPE_ values, because ListView uses it to keep one
         * recycled-view pool per type.
         */
        private final int VIEW_TYPE_COUNT = 4;
        private final int TYPE_LEFT = 0; // 0代表左边的ListItem，即反馈中心的客服
        private final int TYPE_RIGHT = TYPE_LEFT + 1; // 1代表右边的ListItem，即粉丝
        private final int TYPE_IMAGE = TYPE_RIGHT + 1;// 2代表发送图片有图片类型
        private final int TYPE_EMPTY = TYPE_IMAGE + 1;// 3默认为空白的图片气泡控件

        /**
         * Recreates the list if it was nulled, adds the chat at the end and redraws.
         */
        protected void appendChat(Chat chat) {
            if (chatList == null) {
                chatList = new ArrayList<>();
            }
            chatList.add(chat);
            notifyDataSetChanged();
        }

        /**
         * Merges a page into chatList, putting it in front of the existing rows. Example: existing
         * ids [5, 6] and page [3, 4] give [3, 4, 5, 6]. With needClearOld the existing rows are
         * dropped first, so the page replaces them.
         */
        private void setChats(List<Chat> chats, boolean needClearOld) {
            if (chatList == null) {
                chatList = new ArrayList<>();
            }
            if (needClearOld) {
                chatList.clear();
            }
            if (chats != null && chats.size() > 0) {
                // The existing rows are copied aside because chatList is cleared before being
                // refilled in the new order.
                List<Chat> backChatList = new ArrayList<Chat>();
                backChatList.addAll(chatList);
                chatList.clear();

                chatList.addAll(chats);
                chatList.addAll(backChatList);
            }

            notifyDataSetChanged();

            // Stops any scroll in progress so the setSelection below takes effect.
            ChatFragment.this.listView.getRefreshableView().smoothScrollBy(0, 0);

            if (chats != null) {
                try {
                    // Row 0 is the welcome row and rows 1..n are the new chats, so row n + 1 is
                    // the row that was on top before. Example: with 2 new chats, row 3 (id 5
                    // above) is selected and the view stays where it was.
                    ChatFragment.this.listView.getRefreshableView().setSelection(chats.size() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 获得列表第一项的 ID
         *
         * @return 如果列表源有数据且第一项的 ID 不为空，则为该 ID，反之，则为 0
         */
        private float getLatestId() {
            // fetchChats passes this value as the start id when asking for an older page; because
            // pages are put in front, index 0 holds the oldest loaded chat.
            float latestId = 0;
            if (chatList != null && chatList.size() > 0) {
                Float lastItemId = chatList.get(0).getId();
                if (lastItemId != null) {
                    latestId = lastItemId.floatValue();
                }
            }
            return latestId;
        }


        @Override
        public int getCount() {
            // The extra row is the welcome chat; a null list reports 0 rows, so even the welcome
            // row is hidden.
            return chatList == null ? 0 : (chatList.size() + 1);
        }


        @Override
        public Object getItem(int position) {
            // Valid only for position 1 or above; position 0 is the welcome row and has no entry
            // in chatList.
            return chatList.get(position - 1);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks the layout. Row 0 and chats with role 1 use the left bubble. Any other chat with
         * hasimg 1 is an image, unless it failed and its file no longer exists, which gives the
         * empty type. Everything else is a right text bubble. Example: role 0, hasimg 1, chatFail
         * true, file deleted gives TYPE_EMPTY.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_LEFT;
            }
            Chat chat = chatList.get(position - 1);
            if (NullableValues.unboxInt(chat.getRole()) == 1) {
                return TYPE_LEFT;
            } else {
                // getItem(position) returns the same chat read above, so this checks that chat's
                // image flag.
                if (NullableValues.unboxIntOrDefault(((Chat) getItem(position)).getHasimg(), 0) == 1) {
                    if (NullableValues.unboxBoolean(chat.getChatFail())) {
                        if (!FileUtils.isFileExist(chat.getContent())) {
                            return TYPE_EMPTY;
                        }
                    }
                    return TYPE_IMAGE;
                } else {
                    return TYPE_RIGHT;
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Because getItemViewType and getViewTypeCount separate the layouts, a recycled
         * convertView always matches viewType and its tagged holder can be reused as is. Image
         * rows reuse the right layout but show the picture container and hide the text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Chat currentChat;
            if (position == 0) {
                // The welcome chat is rebuilt on every bind, so it always reflects the current
                // getWelcomeText.
                currentChat = createWelcomeChat();
            } else {
                currentChat = chatList.get(position - 1);
            }
            final int viewType = getItemViewType(position);
            View view = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (viewType == TYPE_LEFT) {
                    convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.meitu_app__chat_list_item_left,
                            null);
                    holder.timeView = (TextView) convertView
                            .findViewById(R.id.label_sned_time);
                    holder.contentView = (TextView) convertView
                            .findViewById(R.id.label_chat_content);
                } else if (viewType == TYPE_RIGHT) {
                    convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.meitu_app__chat_list_item_right,
                            null);
                    holder.timeView = (TextView) convertView
                            .findViewById(R.id.label_sned_time);
                    holder.contentView = (TextView) convertView
                            .findViewById(R.id.label_chat_content);
                    holder.failButton = (ImageButton) convertView
                            .findViewById(R.id.imgbtn_chat_send_error);
                } else if (viewType == TYPE_EMPTY) {
                    // The empty layout gets a holder with no views; it is still tagged so
                    // recycling works, and binding returns early for this type.
                    convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.meitu_app__chat_list_item_empty,
                            null);
                } else {
                    convertView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.meitu_app__chat_list_item_right,
                            null);
                    holder.timeView = (TextView) convertView
                            .findViewById(R.id.label_sned_time);
                    holder.contentView = (TextView) convertView
                            .findViewById(R.id.label_chat_content);
                    holder.failButton = (ImageButton) convertView
                            .findViewById(R.id.imgbtn_chat_send_error);
                    holder.imageView = (CircleImageView) convertView
                            .findViewById(R.id.img_chat_pic);
                    holder.imageView.setForFeedback(DensityUtil.dip2px(11f));
                    holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.rlayout_chat_pic);
                    holder.imageMask = (RelativeLayout) convertView.findViewById(R.id.rlayout_chat_pic_mask);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.GONE);
                }
                view = convertView;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The image behind this pending record no longer exists on disk, so the record keyed
            // by its path is removed from the database and the row stays blank. The return also
            // avoids touching holder fields, which are null for this layout.
            if (viewType == TYPE_EMPTY) {
                DBHelper.deleteChatFiled(currentChat.getContent());
                return view;
            }


            // Welcome and hint rows carry an empty time, so they show no timestamp.
            if (TextUtils.isEmpty(currentChat.getTime())) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                if (TimeFormatter.isToday(currentChat.getTime())) { // 如果是今天，就不用显示今天了
                    holder.timeView.setText(TimeFormatter.formatTime(currentChat.getTime()));
                } else if (TimeFormatter.isThisYear(currentChat.getTime())) { // 如果是今年，就显示几月几号
                    // 比如12月23号
                    holder.timeView.setText(TimeFormatter
                            .formatMonthDayTime(currentChat.getTime()));
                } else { // 如果超过今年的都显示年份
                    holder.timeView.setText(TimeFormatter
                            .formatDateTime(currentChat.getTime()));
                }
            }

            // Only the right and image layouts have a fail button; left rows skip this block.
            if (holder.failButton != null) {
                // INVISIBLE rather than GONE keeps the bubble's width the same whether or not the
                // send failed.
                if (currentChat.getChatFail() != null && currentChat.getChatFail()) {
                    holder.failButton.setVisibility(View.VISIBLE);
                } else {
                    holder.failButton.setVisibility(View.INVISIBLE);
                }
                // Content and image flag are read now because the click handlers run later,
                // possibly after the row has been recycled for another chat.
                final String chatContent = currentChat.getContent();
                final int hasImg = NullableValues.unboxIntOrDefault(currentChat.getHasimg(), 0);
                holder.failButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps that fall inside the limiter's window are ignored, so only
                        // one dialog opens.
                        if (RateLimiter.isThrottled(300)) {
                            return;
                        }
                        final Activity activity = getSafeActivity();
                        if (activity == null) {
                            return;
                        }
                        new CommonAlertDialog.AlertDialogBuilder(activity)
                                .setMessage(R.string.meitu_app__feedback_alert_send_msg_error)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.meitu_app__feedback_resend, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Activity activity = getSafeActivity();
                                        // The resend paths cast to FeedbackActivity, so any other
                                        // host just does nothing.
                                        if (activity == null || !(activity instanceof FeedbackActivity)) {
                                            return;
                                        }

                                        // With no contact entered, the user is asked for one and
                                        // focus moves to the contact field instead of resending.
                                        if (isInputEmpty()) {
                                            if (contactDialog == null) {
                                                contactDialog = new CommonAlertDialog.AlertDialogBuilder(activity)
                                                        .setMessage(getString(R.string.meitu_app__feedback_alert_empty_contact))
                                                        .setPositiveButton(getString(R.string.meitu_app__alert_dialog_ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Cleared so the next empty-contact check builds a
                                                                        // new dialog.
                                                                        contactDialog.dismiss();
                                                                        contactDialog = null;
                                                                        final Activity activity = getSafeActivity();
                                                                        if (activity == null || !(activity instanceof FeedbackActivity)) {
                                                                            return;
                                                                        }
                                                                        ((FeedbackActivity) activity).contactInput.requestFocus();
                                                                    }
                                                                }).create(1);
                                            }
                                            contactDialog.show();
                                        } else {
                                            // The failed row is removed before the activity's
                                            // addImageChat or sendFeedback is called with the
                                            // captured content.
                                            chatList.remove(currentChat);
                                            if (hasImg == 1) {
                                                // An image whose file is gone cannot be resent, so
                                                // only its pending record is deleted.
                                                if (!FileUtils.isFileExist(chatContent)) {
                                                    DBHelper.deleteChatFiled(chatContent);
                                                } else {
                                                    ((FeedbackActivity) activity).addImageChat(chatContent);
                                                }
                                            } else {
                                                ((FeedbackActivity) activity).sendFeedback(chatContent, FeedbackSettings.getContactWay());
                                            }
                                            // Jumps to the end so the list shows the resent
                                            // message.
                                            listView.getRefreshableView().smoothScrollBy(0, 0);
                                            setListTranscriptMode(true);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                })
                                .create(1)
                                .show();
                    }
                });
            }
            // Image rows: tapping the picture hands the chat to the activity through openImage.
            if (viewType == TYPE_IMAGE) {
                if (holder.imageView != null) {
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImage(currentChat);
                        }
                    });
                }
                boolean isFailed = NullableValues.unboxBooleanOrDefault(currentChat.getChatFail(), false);

                // A null upload state counts as 2. State 1 shows the mask overlay and loads
                // without the disk cache; any other state hides the mask.
                int upgradeState = NullableValues.unboxIntOrDefault(currentChat.getUploadState(), 2);
                if (upgradeState == 1) {
                    if (holder.imageMask != null) {
                        holder.imageMask.setVisibility(View.VISIBLE);
                    }
                    String imagePath = currentChat.getContent();
                    Debug.info("Test", "展示【正在发送中】的图片路径： " + imagePath);
                    ImageLoader.with(ChatFragment.this.getContext())
                            .load(imagePath)
                            .placeholder(R.drawable.meitu_app__feedback_empty_pic)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.meitu_app__feedback_empty_pic)
                            .override(640, 640)
                            .into(holder.imageView);
                } else {
                    if (holder.imageMask != null) {
                        holder.imageMask.setVisibility(View.GONE);
                    }
                    // Successful images use the default disk cache, while failed ones skip it.
                    // Every load is capped at 640 x 640 pixels, with a placeholder and an error
                    // drawable.
                    if (!isFailed) {
                        String imagePath = currentChat.getContent();
                        Debug.info("Test", "展示的图片路径： " + imagePath);
                        ImageLoader.with(ChatFragment.this.getContext())
                                .load(imagePath)
                                .placeholder(R.drawable.meitu_app__feedback_empty_pic)
                                .error(R.drawable.meitu_app__feedback_empty_pic)
                                .override(640, 640)
                                .into(holder.imageView);
                    } else {
                        String imagePath = currentChat.getContent();
                        Debug.info("Test", "展示的图片路径： " + imagePath);
                        ImageLoader.with(ChatFragment.this.getContext())
                                .load(imagePath)
                                .placeholder(R.drawable.meitu_app__feedback_empty_pic)
                                .error(R.drawable.meitu_app__feedback_empty_pic)
                                .override(640, 640)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.imageView);
                    }
                }
            } else {

                // Text rows: content is passed through UnicodeEscaper.unescapeUnicode before
                // display.
                holder.contentView.setText(UnicodeEscaper.unescapeUnicode(currentChat.getContent()));
            }
            return view;
        }

        class ViewHolder {
            TextView timeView;
            TextView contentView;
            ImageButton failButton;
            CircleImageView imageView;
            RelativeLayout imageContainer;
            RelativeLayout imageMask;
        }

        @Override
        public void updateItems(ArrayList<Chat> list) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.meitu_app__feedback_fragment, null, false);
        final Activity activity = getActivity();

        ChatUploader.markUnsentAsFailed(isMeiYin());

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(view);
        isFirstLoad = true;
        loadLocalChats();
        // Message 10 is not handled by this class's switch and goes only to ListRefreshHandler.
        handler.obtainMessage(10, true).sendToTarget();
        return view;
    }

    /**
     * No-op before initViews has found the mask view.
     */
    protected void setTouchMaskVisible(boolean isVisible) {
        if (touchMask != null) {
            if (isVisible) {
                touchMask.setVisibility(View.VISIBLE);
            } else {
                touchMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // Returning false keeps the touch unconsumed, so it still reaches the views beneath; only
        // ACTION_DOWN hides the keyboard.
        touchMask = view.findViewById(R.id.view_transet);
        touchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = getSafeActivity();
                if (activity != null && activity instanceof FeedbackActivity
                        && event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (inputMethodManager != null && ((FeedbackActivity) activity).messageInput != null) {
                        inputMethodManager.hideSoftInputFromWindow(((FeedbackActivity) activity).messageInput.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });

        listView = (PullToRefreshListView) view
                .findViewById(R.id.listview_feedback);
        listView.setOnScrollListener(scrollListener);

        listView.initRefreshView();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline: message 7 ends the refresh spinner, pull stays enabled for a retry, and
                // a toast may show.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    handler.obtainMessage(7).sendToTarget();
                    setRefreshEnabled(true);
                    showNetworkError();
                } else {
                    // isFirstLoad chooses between a full reload from the newest page and fetching
                    // an older page.
                    fetchChats(isFirstLoad);
                }
            }

        });
        // The list starts pinned to the bottom, and pulling starts disabled; it is turned on by
        // message 23 or by the offline branch above.
        setListTranscriptMode(true);

        setRefreshEnabled(false);

        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // The handler is given the list view so its base class can work with it.
        handler.setListView(listView);
    }

    private void showNetworkError() {
        // Only the FeedbackAlertFragment subclass shows the network toast; other subclasses stay
        // silent.
        if (this instanceof FeedbackAlertFragment) {
            ToastUtils.showToast(BaseApplication.getApplication(), getString(R.string.feedback_error_network));
        }
    }

    /**
     * 从本地数据库获取数据填充列表
     */
    private void loadLocalChats() {
        try {
            // Loads every stored chat for this device token and isMeiYin flag. They are sorted by
            // ascending id and trimmed to the last 20, then pending image records are added at the
            // end. Example: 35 chats keep indexes 15..34. With no stored chats nothing is shown,
            // not even pending images, and any exception is only printed.
            List<Chat> localChats = DBHelper.getAllChats(PushPrefs.getDeviceToken(BaseApplication.getApplication()), isMeiYin());
            Debug.verbose(TAG + " ### getLocalData size: ###, " + localChats.size());
            if (localChats.size() > 0) {
                Collections.sort(localChats, timeComparator);
                if (localChats.size() >= 20) {
                    // subList is a view of the sorted list, so the addAll below writes through to
                    // it.
                    localChats = localChats.subList(
                            localChats.size() - 20,
                            localChats.size());
                }

                // Pending image records are added after sorting, so their zero ids do not move
                // them to the front.
                List<Chat> chatFileds = loadChatFields();
                if (chatFileds != null && chatFileds.size() > 0) {
                    localChats.addAll(chatFileds);
                }

                if (adapter != null) {
                    // true replaces whatever the list held before.
                    adapter.setChats(localChats, true);
                    scrollToBottom();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the newest page (start id -1) and appends only the replies newer than what is shown.
     * It casts the host to FeedbackActivity, so it must only run under that activity.
     */
    public void loadNewerReplies() {

        final Activity activity = getSafeActivity();

        if (activity != null) {
            setLoading(false);
            new FeedbackApi(
                    OauthPrefs.loadOauthBean(BaseApplication.getApplication()))
                    .fetchChats(
                            -1,
                            isMeiYin(),
                            new ListPageCallback<Chat>(handler,
                                    ((FeedbackActivity) activity)
                                            .getSupportFragmentManager()) {

                                @Override
                                public void onListResult(int reqCode, ArrayList<Chat> chats) {
                                    if (chats != null) {
                                        try {
                                            for (Chat chat : chats) {
                                                chat.setIsMeiYin(isMeiYin());
                                            }
                                            DBHelper.insertChat(chats, PushPrefs.getDeviceToken(BaseApplication.getApplication()), isMeiYin());
                                        } catch (Exception e) {
                                            Debug.debug(e);
                                        }
                                    }
                                }

                                @Override
                                public void onListSuccess(int reqCode, ArrayList<Chat> chats) {
                                    try {
                                        if (chats != null) {
                                            // Sorted ascending, the tail is walked backwards while
                                            // chats are not role 0 and have ids above the last
                                            // real id shown. Example: ids [10, 11, 12, 13] from
                                            // support with lastId 11 give start 2, so 12 and 13
                                            // are appended. The walk ends at index 1, and an empty
                                            // page gives start 0 so nothing is appended.
                                            Collections.sort(chats, timeComparator);
                                            float lastId = lastChatId(chatList);
                                            int start = chats.size();
                                            for (int i = chats.size() - 1; i > 0; i--) {
                                                Chat chat = chats.get(i);
                                                if ((chat.getRole() != null && chat.getRole() == 0) ||
                                                        (chat.getId() != null && chat.getId() <= lastId)) {
                                                    break;
                                                }
                                                start = i;
                                            }
                                            for (int i = start; i < chats.size(); i++) {
                                                adapter.appendChat(chats.get(i));
                                            }

                                            scrollToBottom();
                                        }
                                    } catch (Exception e) {
                                        Debug.error(TAG, ">>>read newest feedback reply error");
                                        Debug.info(e);
                                    }
                                }

                                @Override
                                public void onRequestFailed() {
                                    super.onRequestFailed();
                                }

                                @Override
                                public void onError(ErrorBean errorBean) {
                                    super.onError(errorBean);
                                }
                            });
        }
    }

    /**
     * Updates a message from its upload state; the UI work is posted with runOnUiThread. State 1
     * appends the chat. In state 2, a failure marks the matching row failed and shows a toast,
     * while a success copies the server's content, time and id onto the matching row. Other states
     * are ignored.
     */
    public void onChatUpdated(final Chat chat) {

        int state = NullableValues.unboxIntOrDefault(chat.getUploadState(), 0);
        if (state == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.appendChat(chat);
                    }
                }
            });
        } else if (state == 2) {
            boolean fail = NullableValues.unboxBooleanOrDefault(chat.getChatFail(), false);
            if (fail) {
                // findChat returns the last row with the same content; when it is the very object
                // passed in, that object already carries the new state.
                Chat currChat = findChat(chat.getContent(), fail);
                if (currChat != null && chat != currChat) {
                    currChat.setChatFail(true);
                    currChat.setUploadState(2);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(BaseApplication.getApplication(), getString(R.string.feedback_error_network));
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With isFailed false, findChat also inserts a hint row right after the
                        // matched message.
                        Chat currChat = findChat(chat.getContent(), false);
                        if (currChat != null && chat != currChat) {
                            currChat.setChatFail(false);
                            currChat.setUploadState(2);
                            currChat.setIsMeiYin(isMeiYin());
                            currChat.setContent(chat.getContent());
                            currChat.setTime(chat.getTime());
                            // A null server id becomes 0, and lastChatId skips rows with id 0.
                            currChat.setId(NullableValues.unboxFloatOrDefault(
                                    chat.getId(), 0f));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Resets to the startup state, so the next refresh is again a full reload that replaces the
     * list.
     */
    public void reloadChats() {
        isFirstLoad = true;
        scrollToBottom();
        handler.obtainMessage(10, true).sendToTarget();
    }

    protected void scrollToBottom() {
        // The 50 ms delay lets pending list changes lay out first; with ALWAYS_SCROLL set, the
        // notify makes the ListView jump to its last row. listView must already exist.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListTranscriptMode(true);
                adapter.notifyDataSetChanged();
            }
        }, 50);
    }

    /**
     * ALWAYS_SCROLL makes each data change scroll to the end; NORMAL scrolls only if the last row
     * was already in view.
     */
    protected void setListTranscriptMode(boolean toEnd) {
        if (listView != null) {
            if (toEnd) {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    }

    /**
     * A null or false value disables pulling; true allows pulling from the top only.
     */
    private void setRefreshEnabled(Boolean enable) {
        if (enable != null && enable) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * needSave true asks for the newest page (start -1), persists it and replaces the list. false
     * asks for the page starting from the first row's id and puts it in front.
     */
    private void fetchChats(final boolean needSave) {

        float startId = -1;
        if (adapter != null && !needSave) {
            startId = adapter.getLatestId();
        }
        handler.setLoading(needSave);
        new FeedbackApi(OauthPrefs.loadOauthBean(BaseApplication.getApplication())).fetchChats(startId, isMeiYin(), new ListPageCallback<Chat>(handler) {

            @Override
            public void onListResult(int reqCode, ArrayList<Chat> chats) {
                if (chats != null) {
                    // A page shorter than 20 minus ListPageCallback.pageMargin is taken as the
                    // last page, so pulling is disabled; a full page keeps it enabled.
                    if (chats.size() < 20 - ListPageCallback.pageMargin) {
                        handler.obtainMessage(23, false).sendToTarget();
                    } else {
                        handler.obtainMessage(23, true).sendToTarget();
                    }
                    if (needSave) {
                        for (Chat chat : chats) {
                            // Chats are tagged with the device token and the screen's flag before
                            // insertChat, matching the keys loadLocalChats reads back.
                            chat.setUid(PushPrefs.getDeviceToken(BaseApplication.getApplication()));
                            chat.setIsMeiYin(isMeiYin());
                        }
                        try {
                            DBHelper.insertChat(chats, PushPrefs.getDeviceToken(BaseApplication.getApplication()), isMeiYin());
                        } catch (Exception e) {
                            Debug.error(TAG, ">>>DBUserHelper add chat list error");
                            Debug.info(e);
                        }

                        // When a new-feedback update is flagged, the feedback push notification is
                        // cancelled and the loading indicator hidden.
                        if (FeedbackSettings.hasNewFeedbackUpdate()) {
                            ExternalPushNotifier.getInstance().cancelNotify(ExternalPushNotifier.PushType.OPEN_FEEDBACK.getValue());
                            ChatFragment.this.setLoading(false);
                        }
                    }
                    // Pending image records are added after sorting, so they stay at the end of a
                    // full reload.
                    Collections.sort(chats, timeComparator);
                    if (needSave) {
                        List<Chat> chatFileds = loadChatFields();
                        if (chatFileds != null && chatFileds.size() > 0) {
                            chats.addAll(chatFileds);
                        }
                    }
                }

                // Posted even when chats is null, so message 1 still ends the refresh spinner.
                handler.obtainMessage(1, chats).sendToTarget();
            }

            @Override
            public void onRequestFailed() {
                super.onRequestFailed();
                // Message 7 ends the spinner; after a failed full reload pulling is re-enabled so
                // the user can retry.
                handler.obtainMessage(7).sendToTarget();
                if (needSave) {
                    handler.obtainMessage(23, true).sendToTarget();
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                super.onError(errorBean);
                handler.obtainMessage(7).sendToTarget();
                if (needSave) {
                    handler.obtainMessage(23, true).sendToTarget();
                }
            }
        });
    }

    public Chat createWelcomeChat() {
        // Role 1 shows it on the left, the empty time hides its timestamp, and id 0 keeps it out
        // of lastChatId.
        final Chat welcome = new Chat();
        welcome.setContent(getWelcomeText());
        welcome.setRole(1);
        welcome.setTime("");
        welcome.setId((float) 0);
        return welcome;
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Returns the id of the last row with a nonzero id, skipping welcome, hint and pending-image
     * rows; -1 if none. Example: ids [3, 7, 0, 0] give 7. Index 0 is not checked, and every id
     * reached must be non-null.
     */
    protected float lastChatId(List<Chat> chatList) {
        Float lastItemId = null;
        for (int i = chatList.size() - 1; i > 0; i--) {
            Chat chat = chatList.get(i);
            if (chat.getId().floatValue() != 0f) {
                lastItemId = chat.getId();
                break;
            }
        }
        return lastItemId != null ? lastItemId : -1;
    }


    /**
     * Hands the tapped image chat to the host activity's addChatItem; other hosts ignore the tap.
     */
    private void openImage(Chat currentChat) {
        final Activity activity = getSafeActivity();
        if (activity != null && activity instanceof FeedbackActivity) {
            ((FeedbackActivity) activity).addChatItem(currentChat);
        }

    }

    @Override
    public void onPictureClicked() {
        final Activity activity = getSafeActivity();
        if (activity != null && activity instanceof FeedbackActivity) {
            ((FeedbackActivity) activity).getSupportFragmentManager().popBackStack();
        }

    }

    abstract public void setLoading(boolean show);

    abstract public boolean isMeiYin();

    abstract protected String getWelcomeText();

    abstract protected String getInputHint();

    /**
     * Turns stored pending-image records into Chat rows: role 0, an image flag, id 0, and content
     * set to the image path. Upload state 1 counts as not failed and every other state as failed.
     * The result is never null but may be empty.
     */
    private List<Chat> loadChatFields() {
        List<Chat> chatFileds = new ArrayList<>();
        List<ChatFiled> chatFiledList = DBHelper.getAllChatFiled(PushPrefs.getDeviceToken(BaseApplication.getApplication()), isMeiYin());
        if (chatFiledList != null) {
            Debug.verbose(TAG, "## CHAT FILED SIZE: " + chatFiledList.size());
        }
        if (chatFiledList != null && chatFiledList.size() > 0) {
            for (ChatFiled chatFiled : chatFiledList) {
                Chat chatFiledEmpty = new Chat();
                chatFiledEmpty.setRole(0);
                chatFiledEmpty.setHasimg(1);
                chatFiledEmpty.setId((float) 0);
                chatFiledEmpty.setIsMeiYin(isMeiYin());
                chatFiledEmpty.setContent(chatFiled.getImagePath());
                int uploadState = NullableValues.unboxIntOrDefault(chatFiled.getUploadState(), 0);
                chatFiledEmpty.setUploadState(uploadState);
                if (uploadState == 1) {
                    chatFiledEmpty.setChatFail(false);
                } else {
                    chatFiledEmpty.setChatFail(true);
                }
                chatFileds.add(chatFiledEmpty);
            }

        }
        return chatFileds;
    }

    /**
     * Does nothing before initViews; otherwise stops scrolling and redraws pinned to the bottom.
     */
    public void refreshList() {
        if (listView != null) {
            listView.getRefreshableView().smoothScrollBy(0, 0);
            setListTranscriptMode(true);
            adapter.notifyDataSetChanged();
        }

    }

    public void addChat(Chat chat) {
        if (adapter != null) {
            adapter.appendChat(chat);
        }
    }

    /**
     * Appends the message and a hint row after it; only the message is tagged and persisted. A
     * database error is logged, and both rows stay in the list.
     */
    public void sendChat(Chat chat) {
        if (chat != null && adapter != null) {
            adapter.appendChat(chat);
            adapter.appendChat(createUserChat());
            chat.setIsMeiYin(isMeiYin());
            chat.setUid(PushPrefs.getDeviceToken(BaseApplication.getApplication()));
            try {
                DBHelper.insertChat(chat);
            } catch (Exception e) {
                Debug.debug(TAG, ">>>>DBUserHelper insert chat error ");
                Debug.info(e);
            }
        }
    }

    /**
     * Searches from the end, so with duplicate contents the latest row wins. Example: [A, B, A]
     * with content A gives index 2. An empty or null content returns null. When isFailed is false
     * and a row matched, a hint row is inserted right after it.
     */
    protected Chat findChat(String chatContent, boolean isFailed) {
        Chat currChat = null;

        int index = -1;
        if (chatList != null && !TextUtils.isEmpty(chatContent)) {
            for (int i = chatList.size() - 1; i >= 0; i--) {
                Chat chat = chatList.get(i);
                String content = chat.getContent();
                if (chatContent.equals(content)) {
                    currChat = chat;
                    index = i;
                    break;
                }
            }
        }

        if (!isFailed) {
            if (index >= 0 && index <= chatList.size() - 1) {
                chatList.add(index + 1, createUserChat());
            }
        }
        return currChat;
    }

    /**
     * Orders chats by ascending id; a null chat or a null id compares as equal, so such rows keep
     * their relative order under the stable Collections.sort.
     */
    Comparator<Chat> timeComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            return compareById((Chat) o1, (Chat) o2);
        }

        public int compareById(Chat object1, Chat object2) {
            if (object1 != null && object2 != null) {
                if (object1.getId() != null && object2.getId() != null) {
                    float id1 = object1.getId();
                    float id2 = object2.getId();

                    // Only the sign of the difference is used, so fractional ids such as 1.2 and
                    // 1.5 still order correctly.
                    if (id1 - id2 > 0) {
                        return 1;
                    } else if (id1 - id2 < 0) {
                        return -1;
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Whitespace-only contact text counts as empty. When the host is not a FeedbackActivity this
     * returns false.
     */
    private boolean isInputEmpty() {
        final Activity activity = getSafeActivity();
        if (activity != null && activity instanceof FeedbackActivity) {
            return TextUtils.isEmpty(((FeedbackActivity) activity).contactInput.getText().toString().trim());
        }
        return false;
    }

    /**
     * Builds the hint row shown after a sent message: left side, no timestamp, id 0 and no image.
     * It is never persisted.
     */
    private Chat createUserChat() {
        Chat chat = new Chat();
        chat.setContent(getInputHint());
        chat.setRole(1);
        chat.setId(0f);
        chat.setTime("");
        chat.setHasimg(0);
        return chat;
    }

    /**
     * Returns null when the fragment is detached or the activity is finishing; isDestroyed is
     * checked only from API 17, where it exists.
     */
    protected Activity getSafeActivity() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity
                .isDestroyed())) {
            return null;
        }
        return activity;
    }

    /**
     * Without a usable activity the runnable is dropped, not queued.
     */
    protected void runOnUiThread(Runnable r) {
        final Activity activity = getSafeActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
