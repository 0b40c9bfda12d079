/*
 * Hosts a two-tab feedback chat screen: a ViewPager of chat fragments linked to a TabLayout, plus
 * one shared message box, contact field and picture button. The currentPage field tracks the
 * active tab. Sent messages, failed-message records, list refreshes and send results are routed to
 * the fragment at that index through pagerAdapter.getPageFragment. Text goes out through
 * FeedbackApi in sendFeedback. Pictures return from FeedbackPictureSelectActivity in
 * onActivityResult and are handed to ChatUploader. Reply and upload updates arrive as EventBus
 * events, and a global layout listener detects the soft keyboard and masks touches on both
 * fragments.
 */
package com.renvozo.feedback.feedback;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.common.IntBox;
import com.renvozo.feedback.api.FeedbackApi;
import com.renvozo.feedback.api.FeedbackInfo;
import com.renvozo.feedback.api.ListPageCallback;
import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.feedback.util.ChatUploader;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.feedback.feedback.util.NullableValues;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.feedback.feedback.util.UnicodeEscaper;
import com.renvozo.feedback.util.RateLimiter;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.widget.DotImageView;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.oauth.OauthPrefs;
import com.renvozo.util.DebugModeUtil;
import com.mt.mtxx.mtxx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back, picture and send buttons, and as the
 * PictureClickListener that closes the full-size picture view.
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener, PictureShowFragment.PictureClickListener {
    private static final String TAG = FeedbackActivity.class.getName();

    /**
     * Matched in onActivityResult to recognise the result from FeedbackPictureSelectActivity.
     */
    private final int PICK_PICTURE_REQUEST_CODE = 101;

    /**
     * Tab index, 0 or 1. It is set from the intent, from getInitialPage, by tab selection and in
     * onNewIntent, and is read when routing chats to a fragment.
     */
    private int currentPage = 0;
    /**
     * Read from the FEEDBACK_ORDER extra, so it is null when that extra is absent. It is sent as
     * the order number only for page 1.
     */
    private String feedbackOrder = "";

    /* 消息发送栏视图 */
    protected EditText messageInput;
    private Button sendButton;
    private RelativeLayout contactBar;
    public EditText contactInput;
    private ImageView picSelectView;

    private CommonAlertDialog emptyContactDialog;

    // 左右滑动
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FeedbackPagerAdapter pagerAdapter;

    /**
     * Limits are in the weighted units of getTextLength, not in characters, so 1000 allows 500
     * non-ASCII characters.
     */
    private final int maxWordsLimit = 1000;
    private final int maxContactLimit = 140;

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    /**
     * Written only by globalLayoutListener. It decides whether both fragments show their touch
     * mask.
     */
    private boolean keyboardVisible = false;
    private View rootView;

    /**
     * Timestamps used to show each limit toast at most once every 2500 ms while the user keeps
     * typing past the limit.
     */
    private long lastContactAlertTime = 0;
    private long lastWordsAlertTime = 0;

    /**
     * The last picture fragment put in the big-picture container by addChatItem. It is removed
     * again by popping the back stack.
     */
    private PictureShowFragment bigPicFragment;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__feed_back_activity);

        // Requires a layout with a toolbar title view and the pager, tab and input views that
        // initViews looks up.
        StatusBarHelper.setImmersive(getWindow());

        final TextView tv_center = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_center.setText(R.string.meitu_app__st_feedback);

        // With adjust-resize the visible display frame shrinks when the keyboard opens, which is
        // the height change globalLayoutListener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Paired with the unregister in onDestroy. Events may arrive before initViews has run,
        // because registration happens first.
        EventBus.getDefault().register(eventSubscriber);

        // 非指定入口进入时，初始tab由各tab的更新状态确定。
        boolean isFromMeiyin = false;
        final Intent intent = getIntent();
        if (intent != null) {
            feedbackOrder = intent.getStringExtra("FEEDBACK_ORDER");
            currentPage = intent.getIntExtra("CURRENT_PAGE", 0);
            isFromMeiyin = intent.getBooleanExtra("IS_FROM_MEIYIN", false);
        }

        // 如果意见反馈流程不可用，则设定当前页为自定义意见反馈
        if (!TimeFormatter.isFeedbackAvailable()) {
            currentPage = 0;
        } else if (!isFromMeiyin) {
            // Only an entry flagged IS_FROM_MEIYIN keeps the CURRENT_PAGE extra. Any other entry
            // lets the unread badges pick the page.
            currentPage = getInitialPage();
        }

        initViews();
    }

    /**
     * Returns 1 only when page 1 has an unread update and page 0 does not. If both or neither have
     * one, it returns 0.
     */
    private int getInitialPage() {
        if (FeedbackSettings.isNewMeiyinFeedbackUpdate() && !FeedbackSettings.isNewFeedbackUpdate()) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds the custom tab view: a label chosen by index, and a dot badge made visible when that
     * page's persisted update flag is set. Indexes other than 0 and 1 get an empty label.
     */
    private View createTabView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.meitu_app__item_tab, null);
        TextView label = (TextView) view.findViewById(R.id.item_text_view);
        String customText = "";

        if (index == 0) {
            customText = getString(R.string.meitu_app__custom_feedback);
        } else if (index == 1) {
            customText = getString(R.string.meitu_app__feedback_meiyin_feedback);
        }
        label.setText(customText);
        DotImageView divNew = (DotImageView) view.findViewById(R.id.div_new);
        if (FeedbackSettings.isNewFeedbackUpdate() && index == 0) {
            divNew.setVisibility(View.VISIBLE);
        } else if (FeedbackSettings.isNewMeiyinFeedbackUpdate() && index == 1) {
            divNew.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initTabView(TabLayout tabLayout, int position) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(position);
        if (tabAt != null) {
            tabAt.setCustomView(createTabView(position));
        }
    }

    private boolean isMeiYinPage() {
        return currentPage == 1;
    }

    private void selectTab(int index) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(index);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    /**
     * INVISIBLE rather than GONE, so the tab label keeps its position when the dot is hidden.
     */
    private void hideTabBadge(TabLayout.Tab tab) {
        if (tab == null)
            return;
        View customView = tab.getCustomView();
        if (customView != null) {
            customView.findViewById(R.id.div_new).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when an update arrives for a tab that is not the current one. The tab view is left
     * unchanged if it has no custom view.
     */
    private void showTabBadge(TabLayout.Tab tab) {
        if (tab == null)
            return;

        View customView = tab.getCustomView();
        if (customView != null) {
            customView.findViewById(R.id.div_new).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown when the message box matches the debug-mode open phrase. Confirming returns to
     * MainActivity with SINGLE_TOP and CLEAR_TOP, which reuses an existing instance and closes the
     * activities above it.
     */
    private void showDebugModeDialog() {
        AlertDialogBuilder debugDialogBuilder = new AlertDialogBuilder(this);
        debugDialogBuilder.setTitle("调试模式");
        debugDialogBuilder.setMessage("\t\t请根据反馈的问题再次进行一次操作，回到示例相机首页-摇一摇手机上传错误信息。\n\n\t\t" + "你的反馈将让示例相机变得更好。");
        debugDialogBuilder.setMessageGravity(16);
        debugDialogBuilder.setPositiveButton(R.string.check_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        debugDialogBuilder.create().show();
    }

    /**
     * Selecting a tab clears its badge and moves currentPage, so later sends, failures and
     * refreshes go to that page's fragment. It is only attached when feedback is available.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            hideTabBadge(tab);
            currentPage = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Weighted length: characters 1 to 126 count 1, all others count 2, including character 0 and
     * 127. For example "ab中" gives 1 + 1 + 2 = 4, and a surrogate-pair emoji gives 4. Only whole
     * numbers are added, so the rounding never changes the sum.
     */
    public static long getTextLength(CharSequence text) {
        int length = text.length();
        double result = 0;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c > 0 && c < 127) {
                result++;
            } else {
                result += 2;
            }
        }

        return Math.round(result);
    }

    /**
     * Wires the pager and tabs, both input fields, the buttons and the keyboard listener. It runs
     * once from onCreate after currentPage is decided.
     */
    private void initViews() {
        pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.vp_feedback);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tl_switch);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(com.renvozo.ibon.R.color.black));

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views are only
        // set after this call.
        tabLayout.setupWithViewPager(viewPager);
        initTabView(tabLayout, 0);

        if (TimeFormatter.isFeedbackAvailable()) {
            initTabView(tabLayout, 1);
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            selectTab(currentPage);
            // Selecting a tab that is already selected reports a reselect, not a select, so the
            // listener would not clear the initial tab's badge. It is cleared here directly.
            hideTabBadge(tabLayout.getTabAt(currentPage));
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        contactBar = (RelativeLayout) findViewById(R.id.rlayout_contact_bar);
        contactInput = (EditText) findViewById(R.id.edit_contact);
        // Focusing the contact field forces the keyboard to stay visible. Adjust-resize is ORed in
        // again because setSoftInputMode replaces the whole mode.
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // This keeps the adjust-resize flag set in onCreate and adds always-visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        // Enforces maxContactLimit. The text before each edit is saved, and if the trimmed result
        // weighs more than 140, the edit is undone.
        contactInput.addTextChangedListener(new TextWatcher() {

            private String previousText;
            private int start;
            private int end;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = contactInput.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before measuring, so leading and trailing spaces do not count toward the
                // limit.
                String text = s.toString().trim();
                start = contactInput.getSelectionStart();
                end = contactInput.getSelectionEnd();

                if (getTextLength(text) > maxContactLimit) {
                    // With a non-empty selection, the selected range plus the character before it
                    // is removed. Otherwise the whole field reverts to its text before the edit.
                    // setText runs this watcher again, now under the limit, and the caret is then
                    // put at the end.
                    if (start != end) {
                        s.delete(start - 1, end);
                        contactInput.setText(s.toString());
                    } else {
                        contactInput.setText(previousText);
                    }
                    contactInput.setSelection(contactInput.length());
                    // The absolute difference still allows a toast if the clock moves backwards.
                    if (Math.abs(System.currentTimeMillis() - lastContactAlertTime) > 2500) {
                        ToastUtils.showToast(FeedbackActivity.this, getString(R.string.meitu_app__feedback_alert_contact_limit));
                        lastContactAlertTime = System.currentTimeMillis();
                    }
                }

            }
        });

        // 设置当前的联系方式
        contactInput.setText(FeedbackSettings.getContactWay());

        // 设置动画
        hideAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", 0, getResources().getDimension(R.dimen.meitu_app__top_height_widget)).setDuration(800);
        // Both animators move the contact bar vertically by the top-widget height over 800 ms: one
        // from 0 down to that height, the other back to 0.
        showAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", getResources().getDimension(R.dimen.meitu_app__top_height_widget), 0).setDuration(800);

        picSelectView = (ImageView) findViewById(R.id.img_select_pic);
        picSelectView.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_send_message);
        sendButton.setOnClickListener(this);
        // Stays disabled until the message watcher sees non-blank trimmed text.
        sendButton.setEnabled(false);

        messageInput = (EditText) findViewById(R.id.edit_send_message);

        // A touch-down on the message box refreshes the current page's list. Returning false lets
        // the EditText still take focus and place the caret.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.getPageFragment(currentPage).refreshList();
                        }
                    });

                return false;
            }
        });

        // Checks each change for the debug-mode open and close phrases, keeps the send button in
        // step with non-blank text, and enforces maxWordsLimit the same way the contact watcher
        // enforces its limit.
        messageInput.addTextChangedListener(new TextWatcher() {

            private String previousText;
            private int start;
            private int end;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so a phrase is caught as soon as it is fully typed or
                // pasted. Clearing the box runs afterTextChanged with empty text, which disables
                // the send button.
                if (DebugModeUtil.checkOpenDebugMode(s.toString())) {
                    messageInput.setText("");
                    showDebugModeDialog();
                } else if (DebugModeUtil.checkCloseDebugMode(s.toString())) {
                    messageInput.setText("");
                    ToastUtils.showToast("已关闭调试模式");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = messageInput.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();

                // 消息输入栏非空时，发送按钮可点击
                if (text.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }

                // 最多1000字
                start = messageInput.getSelectionStart();
                end = messageInput.getSelectionEnd();
                // Same undo rule as the contact field: a selection range loses that range plus one
                // preceding character, otherwise the previous text is restored.
                if (getTextLength(text) > maxWordsLimit) {
                    if (start != end) {
                        s.delete(start - 1, end);
                        messageInput.setText(s.toString());
                    } else {
                        messageInput.setText(previousText);
                    }
                    messageInput.setSelection(messageInput.length());
                    if (Math.abs(System.currentTimeMillis() - lastWordsAlertTime) > 2500) {
                        ToastUtils.showToast(FeedbackActivity.this, getString(R.string.meitu_app__feedback_alert_words_limit));
                        lastWordsAlertTime = System.currentTimeMillis();
                    }
                }
            }
        });

        // The first child of the content frame is the root of the inflated layout. Its visible
        // frame is compared with its root view's height in globalLayoutListener.
        rootView = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

	private void showNetworkError() {
		ToastUtils.showToast(FeedbackActivity.this,
				getString(R.string.feedback_error_network));
	}


    /**
     * Any click within 300 ms of the previous one, as judged by RateLimiter, is ignored for all
     * three buttons.
     */
    @Override
    public void onClick(View v) {

        // 防连点
        if (RateLimiter.isThrottled(300))
            return;

        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                // Hides the keyboard before finishing, and only when some view has focus and is
                // attached to a window.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
                break;

            // 图片选择
            case R.id.img_select_pic:
                // For pictures, the network is checked first, then a contact is required before
                // the picker opens.
                if (!NetworkUtils.isNetworkAvailable(this)){
                    showNetworkError();
                  break;
                }
                if (isContactEmpty()) {
                    // The prompt is built once and cached until OK is pressed. OK drops the cache
                    // and moves focus to the contact field. Because it is not cancelable, OK is
                    // the only way to close it.
                    if (emptyContactDialog == null) {
                        emptyContactDialog = new AlertDialogBuilder(this)
                                .setMessage(getString(R.string.meitu_app__feedback_alert_empty_contact))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.meitu_app__alert_dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        emptyContactDialog.dismiss();
                                        emptyContactDialog = null;
                                        contactInput.requestFocus();
                                    }
                                })
                                .create(1);
                    }
                    emptyContactDialog.show();
                } else {
                    openPictureSelector();
                }
                break;

            // 消息发送按钮
            case R.id.btn_send_message:
                // With a contact, sending goes ahead even offline, because sendFeedback records a
                // failed chat itself. Without one, the network is checked before the contact
                // prompt.
                if (!isContactEmpty()) {
                    sendFeedbackMessage();
                } else {
                    if (!NetworkUtils.isNetworkAvailable(this)){
                        showNetworkError();
                        break;
                    }
                    if (emptyContactDialog == null) {
                        emptyContactDialog = new AlertDialogBuilder(this)
                                .setMessage(getString(R.string.meitu_app__feedback_alert_empty_contact))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.meitu_app__alert_dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        emptyContactDialog.dismiss();
                                        emptyContactDialog = null;
                                        contactInput.requestFocus();
                                    }
                                })
                                .create(1);
                    }
                    emptyContactDialog.show();
                }
                // Reached after a send or a contact prompt, but not after the offline break. It
                // sets transcript mode on the current page's list.
                pagerAdapter.getPageFragment(currentPage).setListTranscriptMode(true);
                break;

            default:
                break;
        }
    }

    private void openPictureSelector() {
        Intent intent = new Intent(this, FeedbackPictureSelectActivity.class);
        startActivityForResult(intent, PICK_PICTURE_REQUEST_CODE);
    }

    /**
     * The contact is trimmed but the message is only XML-escaped. The box is cleared as soon as
     * the request is dispatched, without waiting for the outcome.
     */
    private void sendFeedbackMessage() {
        boolean isMsgEmpty;
        String contactInfo = contactInput.getText().toString().trim();
        String feedbackMess = UnicodeEscaper.escapeInvalidXmlChars(messageInput.getText().toString());
        isMsgEmpty = TextUtils.isEmpty(feedbackMess);

        if (isMsgEmpty) {
            ToastUtils.showToast(this, getString(R.string.meitu_app__feedback_alert_empty_msg));
        } else {
            sendFeedback(feedbackMess, contactInfo);
            messageInput.setText("");

        }
    }

    // 发送意见反馈
    protected void sendFeedback(String feedbackMessage, String contactInfo) {
        // 未联网提示
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // When offline, the message is shown at once as a failed chat instead of calling the
            // API.
            addFailedChat(feedbackMessage);

            // 设置联系方式
            if (!TextUtils.isEmpty(contactInfo)) {
                // The contact is saved in both branches. An empty contact is stored as an empty
                // string, so the field starts empty next time.
                FeedbackSettings.setContactWay(contactInfo);
            } else {
                FeedbackSettings.setContactWay("");
            }

            showNetworkError();
        } else {
            // Device info and the content are always filled in. Page 1 also gets the account key,
            // uid, a fixed client id and the order number from the intent.
            FeedbackInfo feedbackInfo = new FeedbackInfo();
            feedbackInfo.populateDeviceInfo();
            feedbackInfo.setContent(feedbackMessage);

            if (isMeiYinPage()) {
                feedbackInfo.setAccessToken(AccountHelper.getAccountKey());
                feedbackInfo.setClientId("1");
                feedbackInfo.setUid(String.valueOf(AccountHelper.getAccountUid()));
                feedbackInfo.setOrderNo(feedbackOrder);
            }

            feedbackInfo.setContact(contactInfo);

            if (!TextUtils.isEmpty(contactInfo)) {
                FeedbackSettings.setContactWay(contactInfo);
            } else {
                FeedbackSettings.setContactWay("");
            }

            // The callback is built with a sending text and the fragment manager. Success passes
            // the returned chat to the page that is current when the response arrives, not when it
            // was sent.
            new FeedbackApi(OauthPrefs.loadOauthBean(this)).submitFeedback(feedbackInfo, isMeiYinPage(), new ListPageCallback<Chat>(getString(R.string.meitu_app__sending), getSupportFragmentManager()) {

                @Override
                public void onError(ErrorBean error_data) {
                    // On an API error, a non-cancelable dialog is shown. The positive button
                    // records the message as a failed chat, and the negative button only
                    // dismisses.
                    super.onError(error_data);
                    Debug.info(TAG, ">>>>FeedbackAPI postAPIError");
                    AlertDialogBuilder customDialogBuilder = new AlertDialogBuilder(FeedbackActivity.this);
                    customDialogBuilder.setMessage(R.string.meitu_app__feedback_alert_send_msg_error).setCanceledOnTouchOutside(false)
                            .setCancelableOnBack(false)
                            .setPositiveButton(FeedbackActivity.this.getString(R.string.meitu_app__feedback_alert_know), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addFailedChat(feedbackMessage);
                                }
                            })
                            .setNegativeButton(FeedbackActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create(1)
                            .show();
                }

                @Override
                public void onRequestFailed() {
                    // A failed request shows a toast and records the message as a failed chat
                    // immediately, with no dialog.
                    super.onRequestFailed();
                    Debug.info(TAG, ">>>>FeedbackAPI postException");
                    ToastUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.share_requestFailed));
                    // 将消息改为发送失败
                    addFailedChat(feedbackMessage);
                }

                @Override
                public void onSuccess(int index, Chat chat) {
                    Debug.info(TAG, index + "  " + chat.getContent());
                    pagerAdapter.getPageFragment(currentPage).sendChat(chat);
                }
            });
        }
    }

    /**
     * Builds a local failed text chat with role 0, no time, id 0 and no image. It is posted to the
     * UI thread so callers on any thread can use it, and it goes to the page current when the
     * runnable runs.
     */
    public void addFailedChat(String feedbackMessage) {
        Chat chat = new Chat();
        chat.setRole(0);
        chat.setTime("");
        chat.setId(0.0f);
        chat.setChatFail(true);
        chat.setHasimg(0);
        chat.setContent(feedbackMessage);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.getPageFragment(currentPage).addChat(chat);
            }
        });
    }

    /**
     * Saves the contact, then builds an image chat with the local path as content and upload state
     * 0. The isMeiYin flag set here is what onEvent(Chat) reads to pick the page for later updates
     * of this chat.
     */
    public void addImageChat(String picPath) {
        String contactInfo = contactInput.getText().toString().trim();

        // 设置联系方式
        if (!TextUtils.isEmpty(contactInfo)) {
            FeedbackSettings.setContactWay(contactInfo);
        } else {
            FeedbackSettings.setContactWay("");
        }

        Chat chat = new Chat();

        chat.setRole(0);
        chat.setTime("");
        chat.setId(0.0f);
        chat.setChatFail(false);
        chat.setHasimg(1);
        chat.setContent(picPath);
        chat.setIsMeiYin(isMeiYinPage());
        chat.setUploadState(0);

        ChatUploader.sendChat(isMeiYinPage(), picPath, contactInfo, chat);
    }

    /**
     * Removes every listener and the EventBus subscription registered during creation.
     */
    @Override
    protected void onDestroy() {

        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }

        if (globalLayoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }

        EventBus.getDefault().unregister(eventSubscriber);

        super.onDestroy();
    }

    /**
     * Unlike onCreate, this neither applies the availability check nor the badge-based page
     * choice. It switches to the requested tab and reloads that page's chats.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            feedbackOrder = intent.getStringExtra("FEEDBACK_ORDER");
            currentPage = intent.getIntExtra("CURRENT_PAGE", 0);
            selectTab(currentPage);
        }
        pagerAdapter.getPageFragment(currentPage).reloadChats();
    }

    /**
     * Handles only RESULT_OK results for the picture request. The contact is checked again because
     * it may have been cleared while the picker was open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_PICTURE_REQUEST_CODE:
                    if (data != null) {
                        // The picked file path comes back in the send_path extra.
                        String pic_path = data.getStringExtra("send_path");
                        if (isContactEmpty()) {
                            if (emptyContactDialog == null) {
                                emptyContactDialog = new AlertDialogBuilder(this)
                                        .setMessage(getString(R.string.meitu_app__feedback_alert_empty_contact))
                                        .setPositiveButton(getString(R.string.meitu_app__alert_dialog_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                emptyContactDialog.dismiss();
                                                emptyContactDialog = null;
                                                contactInput.requestFocus();
                                            }
                                        })
                                        .create(1);
                            }
                            emptyContactDialog.show();
                        } else {
                            addImageChat(pic_path);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Popping the back stack removes the PictureShowFragment that addChatItem pushed.
     */
    @Override
    public void onPictureClicked() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Held in a field so the same object can be unregistered in onDestroy.
     */
    private final EventSubscriber eventSubscriber = new EventSubscriber();

    public class EventSubscriber {

        /**
         * POSTING delivers the event on the thread that posted it. Only events whose limit is 1
         * are handled, and the value is used as the tab index.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(IntBox intBox) {

            // Newer replies are always loaded for that page. If it is not the visible tab, its
            // persisted update flag is set and its badge shown. Any value other than 0 is treated
            // as page 1.
            if (intBox.getLimit() == 1) {
                pagerAdapter.getPageFragment(intBox.getValue()).loadNewerReplies();
                if (currentPage != intBox.getValue()) {
                    // 设置首页是否更新的标志
                    if (intBox.getValue() == 0) {
                        FeedbackSettings.setNewFeedbackUpdate(true);
                    } else {
                        FeedbackSettings.setNewMeiyinFeedbackUpdate(true);
                    }

                    // 更新红点的显示
                    if (tabLayout != null) {
                        showTabBadge(tabLayout.getTabAt(intBox.getValue()));
                    }
                }
            }
        }

        /**
         * Routes a chat update by its isMeiYin flag, to page 1 when set and page 0 otherwise,
         * regardless of the visible tab.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(Chat chat) {
            if (chat.getIsMeiYin()) {
                pagerAdapter.getPageFragment(1).onChatUpdated(chat);
            } else {
                pagerAdapter.getPageFragment(0).onChatUpdated(chat);
            }
        }

    }

    /**
     * Opens the full-size view only for chats whose image flag is 1. A null upload state counts as
     * 2. State 1 or a failed chat uses the content as a local file, otherwise it is loaded as
     * remote. For example, state 0 and not failed gives remote.
     */
    protected void addChatItem(Chat chat) {
        if (NullableValues.unboxIntOrDefault(chat.getHasimg(), 0) == 1) {

            boolean isLocalFile = true;
            String imagePath;

            final boolean hasFailed = NullableValues.unboxBooleanOrDefault(chat.getChatFail(), false);
            final int state = NullableValues.unboxIntOrDefault(chat.getUploadState(), 2);
            if (state == 1) {
                imagePath = chat.getContent();
            } else if (!hasFailed) {
                isLocalFile = false;
                imagePath = chat.getContent();
            } else {
                imagePath = chat.getContent();
            }


            Debug.debug("Test","大图显示路径："+imagePath+", isLocal:"+ isLocalFile);
            bigPicFragment = new PictureShowFragment();
            bigPicFragment.setPicture(imagePath, isLocalFile, this);

            // The picture replaces whatever fills the big-picture container and is added to the
            // back stack. commitAllowingStateLoss lets the commit happen even after state has been
            // saved.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flayout_big_pic_show, bigPicFragment, PictureShowFragment.TAG);

            fragmentTransaction.addToBackStack(PictureShowFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Whitespace-only contact text counts as empty.
     */
    private boolean isContactEmpty() {
        return TextUtils.isEmpty(contactInput.getText().toString().trim());
    }

    /**
     * Treats the keyboard as open when the visible frame is more than a quarter shorter than the
     * root view. For example, a root height of 1920 and a visible height of 1000 give a difference
     * of 920, which is over 480, so it is open. Both pages then show their touch mask.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff;
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = r.bottom - r.top;
            heightDiff = rootView.getRootView().getHeight() - screenHeight;

            // 可见区域比根视图矮四分之一以上时视为软键盘弹出
            if (heightDiff > rootView.getRootView().getHeight() / 4) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }
            pagerAdapter.getPageFragment(0).setTouchMaskVisible(keyboardVisible);
            pagerAdapter.getPageFragment(1).setTouchMaskVisible(keyboardVisible);
        }
    };

}
