/*
 * Runs the member center screen: a user card, a banner and a list of membership packages that can
 * be bought. The work runs in task workflows. A login flow fetches member info. A payment flow
 * pays when a user is already logged in. A purchase flow logs in, loads server package data, loads
 * products to fill the package list, and then pays. Results come back through workFlowListener,
 * which updates memberStatus and loadState, posts IntValueHolder events on EventBus and notifies
 * MemberCenterListener. Data may arrive before onViewCreated, so the setters store values and
 * bindViews replays them once the views exist.
 */
package com.renvozo.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.account.member.MemberData;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.pay.model.SkuInfo;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.CircleImageView;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.GooglePlayProductsTask;
import com.renvozo.meitupic.framework.account.workflow.LoginTask;
import com.renvozo.meitupic.framework.account.workflow.PayTask;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.LocaleHelper;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.TaskWorkFlow;
import com.mt.apptools.AppTools;
import com.mt.mtxx.mtxx.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * MemberCenterFragment为会员中心容器，负责会员中心整体布局、登录和套餐支付
 * 的跳转。
 * 该类通过RecyclerView加载套餐列表，通过TaskWorkFlow加载用户会员数据。
 */

public class MemberCenterFragment extends Fragment implements View.OnClickListener, MemberPackageAdapter.OnPackageClickListener {
    public static final String LOG_TAG = MemberCenterFragment.class.getSimpleName();
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView loginView;
    private TextView infoView;
    private TextView agreementView;
    private View vipIconView;

    private LottieAnimationView loadingView;
    private TextView memberSetView;
    private TextView loadFailText;
    private View loadView;
    private View loadFailView;
    private ImageView bannerView;
    private RecyclerView packageListView;

    private Context context;
    private MemberPackageAdapter adapter;
    /**
     * Built lazily and then reused: loginFlow by startLogin, paymentFlow and purchaseFlow by
     * onPackageClick; onDestroy force-stops each one that exists.
     */
    private TaskWorkFlow loginFlow;
    private TaskWorkFlow paymentFlow;
    private TaskWorkFlow purchaseFlow;
    private MemberCenterListener listener;
    /**
     * Last server package data; it is kept even before the view exists so bindViews can apply its
     * title and banner.
     */
    private MemberData centerInfo;

    /**
     * refreshUserInfo, showVipInfo, updateLoadViews and setCenterInfo return early while this is
     * false, because the view fields are still null.
     */
    private boolean isViewCreated = false;
    /**
     * Uses the 1/2/3 member states of setMemberState; starts as 1, not logged in.
     */
    private int memberStatus = 1;
    /**
     * Package loading state: 1 loading, 2 data shown, 3 failed. It starts as 1, so the loading
     * animation plays until data or a failure arrives.
     */
    private int loadState = 1;
    /**
     * Set by startLogin and cleared only through clearLoginPending, so it stays true until a
     * caller resets it.
     */
    private boolean isLoginPending = false;

    /**
     * Package items shown by the adapter; bindPackages clears and refills this list in place.
     */
    private List<MemberPackageAdapter.PackageItem> packages;
    /**
     * Member info kept by showVipInfo, so bindViews can show the member card if state 3 arrived
     * before the view existed.
     */
    private UserMemberInfo userMemberInfo;

    /**
     * Task instances are created once and shared between flows: loginFlow and purchaseFlow both
     * use userInfoTask, and payTask keeps the product id and package type from the last package
     * click.
     */
    private LoginTask userInfoTask;
    private MemberInfoTask vipInfoTask;
    private PayTask payTask;
    private MemberPackageTask accountTask;
    private GooglePlayProductsTask googleTask;

    /**
     * Shared by paymentFlow and purchaseFlow; each callback dispatches on the task's class. The
     * success flag of onTaskFinished is not read, so every finished task is handled as a result.
     */
    private TaskWorkFlow.WorkFlowListener workFlowListener = new TaskWorkFlow.WorkFlowListener() {
        @Override
        public void onTaskFinished(AbsTask task, boolean success) {
            // Skips all handling when the activity is gone or going away, since the steps below
            // show dialogs and touch views.
            Activity activity = getSafeActivity();
            if (activity == null) {
                return;
            }
            // A finished LoginTask calls onPurchaseSuccess on the listener.
            if (task instanceof LoginTask) {
                if (listener != null) {
                    listener.onPurchaseSuccess();
                }
            } else if (task instanceof MemberInfoTask) {
                UserMemberInfo info = ((MemberInfoTask) task).getMemberInfo();
                if (info != null) {
                    boolean isVip = info.getIsVip();
                    // A member gets state 3 and anyone else state 2; the same value is then posted
                    // on EventBus.
                    setMemberState(isVip ? 3 : 2, info);
                    EventBus.getDefault().post(new IntValueHolder(isVip ? 3 : 2));
                }
            } else if (task instanceof MemberPackageTask) {
                MemberData memberData = ((MemberPackageTask) task).getMemberData();
                if (memberData != null) {
                    UserMemberInfo info = memberData.getUserInfo();
                    if (info != null) {
                        boolean isVip = info.getIsVip();
                        setMemberState(isVip ? 3 : 2, info);
                        EventBus.getDefault().post(new IntValueHolder(isVip ? 3 : 2));
                    }
                    // Hands the server product list to googleTask, the task after this one in
                    // purchaseFlow's task list.
                    googleTask.setProducts(memberData.getProducts());
                }
                // Runs even when memberData is null, which clears centerInfo; bindCenterInfo then
                // does nothing.
                setCenterInfo(memberData);
            } else if (task instanceof GooglePlayProductsTask) {
                final GooglePlayProductsTask googleLogin = (GooglePlayProductsTask) task;
                // Rebuilds the packages from the products task result with mode 2, which also
                // switches the load views to the list.
                onPackagesLoaded(googleLogin.getProductList(), 2, googleLogin.getPackageDataList());
                // payTask still holds the product id chosen before login. It is replaced with the
                // current product id of the rebuilt package that has the same type, so the pay
                // task that follows uses the id from the fresh data. Example: a click on a type 2
                // package stored that type, and after the rebuild the item with sort order 2
                // supplies the new discount id.
                if (packages != null) {
                    for (MemberPackageAdapter.PackageItem item : packages) {
                        if (item != null && item.getSortOrder() == payTask.getPackageType()) {
                            payTask.setProductId(item.getDiscount());
                            break;
                        }
                    }
                }
            } else if (task instanceof PayTask) {
                if (listener != null) {
                    listener.onRequestEnd();
                }
                // The success dialog has one button, which only dismisses it.
                AppTools.showSingleButtonDialog(activity, getString(R.string.meitu_app__pay_success), getString(R.string.meitu_app__pay_success_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                //数据统计：套餐id
                String paidId = ((PayTask) task).getProductId();
                // Reports the purchase event with the use-days text of every package whose current
                // product id equals the paid id; the loop has no break.
                if (packages != null) {
                    for (MemberPackageAdapter.PackageItem item : packages) {
                        if (paidId != null && paidId.equals(item.getDiscount())) {
                            EventReporter.reportEventWithParam(AnalyticsEvents.vipPurchasesucess,
                                    "套餐类别",
                                    item.getUseDays());
                        }
                    }
                }

                // Only a result that reports membership moves the card to state 3; otherwise the
                // state is left as it was.
                UserMemberInfo info = ((PayTask) task).getUserMemberInfo();
                if (info != null && info.getIsVip()) {
                    setMemberState(3, info);
                    EventBus.getDefault().post(new IntValueHolder(3));
                }
            }
        }

        // code is the task's failure code; each branch checks it against the account error codes
        // first.
        @Override
        public void onTaskCanceled(AbsTask task, int code) {
            Activity activity = getSafeActivity();
            if (activity == null) {
                return;
            }
            // onRequestEnd runs for every cancelled task, including LoginTask, which gets no other
            // handling.
            if (listener != null) {
                listener.onRequestEnd();
            }
            if (task instanceof MemberInfoTask) {
                // An account error code logs the card out to state 1 and posts 1; other codes only
                // show the network error toast.
                if (AccountHelper.isAccountErrorCode(code)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new IntValueHolder(1));
                    ToastUtils.showToast(getString(R.string.access_token_error));
                } else {
                    ToastUtils.showToastRes(R.string.feedback_error_network);
                }
            } else if (task instanceof MemberPackageTask) {
                if (AccountHelper.isAccountErrorCode(code)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new IntValueHolder(1));
                    ToastUtils.showToast(getString(R.string.access_token_error));
                } else if (listener != null) {
                    listener.onRequestFailed();
                }
            } else if (task instanceof GooglePlayProductsTask) {
                ToastUtils.showToastRes(R.string.meitu_app__connect_google_error);
                // Shows the failure view, whose click calls onRetryClicked.
                loadState = 3;
                updateLoadViews();
            } else if (task instanceof PayTask) {
                if (AccountHelper.isAccountErrorCode(code)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new IntValueHolder(1));
                    ToastUtils.showToast(getString(R.string.access_token_error));
                } else if (code != 142857) {
                    AppTools.showSingleButtonDialog(activity, getString(R.string.meitu_app__pay_fail), getString(R.string.meitu_app__pay_fail_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    //数据统计：购买失败
                    EventReporter.onEvent(AnalyticsEvents.vipPurchasefailure);
                } else {
                    EventReporter.onEvent(AnalyticsEvents.vipPurchasecancel);
                }
            }
        }

        @Override
        public void onTaskStatus(AbsTask task, int status) {

        }
    };

    /**
     * context is taken here because bindViews, run from onViewCreated, uses it for the layout
     * manager and the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_app__member_center_fragment_layout, container, false);
        context = getContext();
        return root;
    }

    /**
     * All view setup happens here, after the layout is inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * 绑定各个子view，以更新用户信息、套餐列表、加载中动画等
     *
     * @param view 父view
     */
    private void bindViews(View view) {
        // Looks up every view and wires the clicks first, because the later steps (bindCenterInfo,
        // updateLoadViews, refreshUserInfo, showVipInfo) write into these fields.
        avatarView = (CircleImageView) view.findViewById(R.id.user_avatar);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        loginView = (TextView) view.findViewById(R.id.member_center_login);
        loginView.setOnClickListener(this);
        vipIconView = view.findViewById(R.id.member_vip_icon);
        infoView = (TextView) view.findViewById(R.id.member_info);
        agreementView = (TextView) view.findViewById(R.id.read_agreement);
        agreementView.setOnClickListener(this);

        loadingView = (LottieAnimationView) view.findViewById(R.id.loading_view);

        loadFailView = view.findViewById(R.id.load_fail_view);
        loadFailView.setOnClickListener(this);

        memberSetView = (TextView) view.findViewById(R.id.member_set);
        loadView = view.findViewById(R.id.load_view);
        loadFailText = (TextView) view.findViewById(R.id.load_fail_tv);

        bannerView = (ImageView) view.findViewById(R.id.package_banner);
        packageListView = (RecyclerView) view.findViewById(R.id.member_package_list);
        packageListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // packages is still null if no data has arrived yet; the empty list gives the adapter a
        // list to hold.
        ensurePackageList();
        adapter = new MemberPackageAdapter(context, packages, 0);
        // Carries over a loadState that was set before the view existed, such as 2 after
        // onPackagesLoaded.
        adapter.setMode(loadState);
        adapter.setListener(this);
        packageListView.setAdapter(adapter);
        // 如果接口早于页面初始化完成，更新界面
        bindCenterInfo();
        // Set only after the views are bound, because the calls below check it and would otherwise
        // return early.
        isViewCreated = true;
        updateLoadViews();
        refreshUserInfo();
        // refreshUserInfo hides the member icon and writes the non-member tip, so a state 3
        // received earlier is shown again from the stored userMemberInfo.
        if (memberStatus == 3) {
            showVipInfo(userMemberInfo);
        }
    }

    /**
     * Creates the list lazily; onPackagesLoaded and bindViews rely on packages being non-null
     * afterwards.
     */
    private void ensurePackageList() {
        if (packages == null) {
            packages = new ArrayList<>();
        }
    }

    /**
     * 根据从gp获取的套餐数据和服务端接口数据，绑定套餐
     *
     * @param packageInfoList gp接口数据
     * @param dataList        服务端接口数据
     */
    private void bindPackages(List<SkuInfo> packageInfoList, List<MemberPackageData> dataList) {
        // Any null input leaves the current package list untouched.
        if (packageInfoList == null || packages == null || dataList == null) {
            return;
        }
        int gpSize = packageInfoList.size();
        // Example: 2 server entries need exactly 6 products. With 5 or 7 products, or an empty
        // list, the method returns before the list is cleared, so the old items stay.
        int dataSize = dataList.size();
        // 每个套餐对应3个商品
        if (dataSize <= 0 || gpSize <= 0 || gpSize != dataSize * 3) {
            return;
        }
        // 更新PackageList的顺序
        packages.clear();
        // One item per server entry, in server order, with its type as the sort order; it is
        // marked recommended when recommend is 1.
        for (MemberPackageData data : dataList) {
            final MemberPackageAdapter.PackageItem item = new MemberPackageAdapter.PackageItem();
            item.setSortOrder(data.getType());
            item.setRecommended(data.getRecommend() == 1);
            packages.add(item);
        }
        // 将GP商店数据更新到对应的PackageList元素中
        for (int i = 0; i < packageInfoList.size(); i++) {
            final SkuInfo pack = packageInfoList.get(i);
            // Each product is checked against the server entries in order; the first entry whose
            // current, normal or origin id equals it receives the product's data.
            String id = pack.getProductId();
            // Products without an id are skipped.
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            for (int j = 0; j < dataSize; j++) {
                final MemberPackageData data = dataList.get(j);
                MemberPackageAdapter.PackageItem item = null;
                // Finds the item for this entry's type; if two entries share a type, both fill the
                // first item of that type.
                for (MemberPackageAdapter.PackageItem packageItem : packages) {
                    if (packageItem.getSortOrder() == data.getType()) {
                        item = packageItem;
                        break;
                    }
                }
                // If no item has this type, the search for this product ends.
                if (item == null) {
                    break;
                }
                // The current product supplies the item's discount id, use-days text and current
                // price.
                if (id.equals(data.getCurrent())) {
                    item.setDiscount(pack.getProductId());
                    item.setUseDays(pack.getDescription());
                    item.setCurrentPrice(pack.getPrice());
                    // When the current and normal ids are the same, the normal fields get the same
                    // values, so updateSelectedPackage later swaps the item to that same product.
                    if (id.equals(data.getNormal())) {
                        item.setBadge(pack.getProductId());
                        item.setExtra(pack.getDescription());
                        item.setLabel(pack.getPrice());
                    }
                    break;
                } else if (id.equals(data.getNormal())) {
                    item.setBadge(pack.getProductId());
                    item.setExtra(pack.getDescription());
                    item.setLabel(pack.getPrice());
                    break;
                } else if (id.equals(data.getOrigin())) {
                    // The origin product supplies only the previous price.
                    item.setPreviousPrice(pack.getPrice());
                    break;
                }
            }
        }
    }

    /**
     * 设置并更新用户会员状态
     *
     * @param stats 1 未登录，2 已登录未购买，3 已是会员
     * @param info  内购用户数据
     */
    public void setMemberState(int stats, UserMemberInfo info) {
        // Stores the state first. State 3 goes to showVipInfo; other values rebuild the card from
        // the current account, which can change the state again.
        memberStatus = stats;
        if (memberStatus == 3) {
            showVipInfo(info);
        } else {
            refreshUserInfo();
        }
    }

    /**
     * 刷新用户卡片信息
     */
    private void refreshUserInfo() {
        // Returns when called before the views exist; bindViews calls it again.
        if (!isViewCreated) {
            return;
        }
        // The icon starts hidden; only showVipInfo makes it visible.
        vipIconView.setVisibility(View.INVISIBLE);
        if (AccountHelper.isCurrentUserCreated()) {
            // A logged-in user keeps state 3 and otherwise becomes 2.
            if (memberStatus != 3) {
                memberStatus = 2;
            }
            // Name and avatar come from the current account; the default icon is shown while the
            // avatar loads and on error.
            AbsUserBean bean = AccountHelper.getCurrentUser();
            userNameView.setText(bean.getScreen_name());
            ImageLoader.with(this).load(bean.getAvatar_url())
                    .placeholder(R.drawable.meitu_app__member_center_avatar_default_icon)
                    .error(R.drawable.meitu_app__member_center_avatar_default_icon)
                    .into(avatarView);
            loginView.setVisibility(View.GONE);
            infoView.setText(getString(R.string.meitu_app__member_no_vip_tips));
        } else {
            // With no current account the state is forced to 1, even from 3, and the login button
            // is shown.
            memberStatus = 1;
            userNameView.setText(getString(R.string.meitu_app__user_tourist));
            avatarView.setImageResource(R.drawable.meitu_app__member_center_avatar_default_icon);
            loginView.setVisibility(View.VISIBLE);
            infoView.setText(getString(R.string.meitu_app__member_login_tips));
        }
    }

    /**
     * 更新用户卡片信息并显示vip信息
     *
     * @param info 用户会员信息数据
     */
    private void showVipInfo(UserMemberInfo info) {
        // Stored before the view check, so bindViews can replay it.
        userMemberInfo = info;
        if (!isViewCreated) {
            return;
        }
        // Past the view check the state becomes 3.
        memberStatus = 3;
        loginView.setVisibility(View.GONE);
        if (info != null) {
            // Expiration is read in seconds and turned into milliseconds, so 86400 becomes
            // 86400000. Zero or a negative value means no date, and the text is cleared.
            long expTime = 1000L * info.getExpirationTime();
            if (expTime > 0) {
                final SimpleDateFormat formatter;
                // Day-first format only when the locale equals Locale.ENGLISH. Locale.equals
                // compares every field, so a locale that also carries a country gets the
                // year-first format.
                if (Locale.ENGLISH.equals(LocaleHelper.getLocale())) {
                    formatter = new SimpleDateFormat("dd-MM-yyyy");
                } else {
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                }
                Date date = new Date(expTime);
                infoView.setText(getString(R.string.meitu_app__member_expiration_date, formatter.format(date)));
            } else {
                infoView.setText(null);
            }
        }
        // With null info the text keeps its earlier value, but the icon is still shown.
        vipIconView.setVisibility(View.VISIBLE);
    }

    /**
     * 会员过期
     */
    public void onMembershipLapsed() {
        // Drops the card to state 2 and posts it, like the other state changes.
        setMemberState(2, null);
        EventBus.getDefault().post(new IntValueHolder(2));
    }

    public void clearLoginPending() {
        isLoginPending = false;
    }

    public boolean isLoginPending() {
        return isLoginPending;
    }

    /**
     * 根据id选择（更新）PackageAdapter中的PackageItem
     *
     * @param id 套餐id
     */
    public void updateSelectedPackage(String id) {
        // Swaps an item from its current product to its normal product. The item whose discount id
        // equals id takes its badge, label and extra as its discount, current price and use days.
        // A null id matches nothing.
        if (packages == null) {
            return;
        }
        for (MemberPackageAdapter.PackageItem item : packages) {
            if (id != null && id.equals(item.getDiscount())) {
                item.setDiscount(item.getBadge());
                item.setCurrentPrice(item.getLabel());
                item.setUseDays(item.getExtra());
                if (adapter != null) {
                    // The refresh runs inside the loop, once per matching item.
                    adapter.refreshPackages();
                }
            }
        }
    }

    /**
     * 加载套餐数据到PackageAdapter，并更新对应到视图
     *
     * @param packageInfoList google的套餐数据
     * @param mode            1:loading, 2:data, 3:failed
     * @param dataList        服务端套餐数据
     */
    public void onPackagesLoaded(List<SkuInfo> packageInfoList, int mode, List<MemberPackageData> dataList) {
        // Stores mode even before the view exists. Only mode 2 rebuilds the list; modes 1 and 3
        // keep the old items and change only the adapter mode.
        loadState = mode;
        if (loadState == 2) {
            ensurePackageList();
            // If bindPackages rejects the data, the mode stays 2 and the old items are shown.
            bindPackages(packageInfoList, dataList);
        }
        // adapter is null before bindViews; bindViews later applies packages and loadState itself.
        if (adapter != null) {
            adapter.setMode(loadState);
            adapter.setPackages(packages);
            adapter.refreshPackages();
        }
        updateLoadViews();
    }

    /**
     * 根据loadState更新数据加载相关子view的可见性和数据
     */
    private void updateLoadViews() {
        if (!isViewCreated) {
            return;
        }
        // Values other than 1, 2 and 3 change nothing.
        switch (loadState) {
            case 1: {
                loadView.setVisibility(View.VISIBLE);
                // Loading shows the animation in the load area and hides the list.
                loadingView.playAnimation();
                loadingView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.INVISIBLE);
                loadFailText.setVisibility(View.INVISIBLE);
                packageListView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                loadView.setVisibility(View.GONE);
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                loadFailText.setVisibility(View.GONE);
                packageListView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                // Failure keeps the load area but replaces the animation with the failure view and
                // text.
                loadView.setVisibility(View.VISIBLE);
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.VISIBLE);
                loadFailText.setVisibility(View.VISIBLE);
                packageListView.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void setCenterInfo(MemberData data) {
        // Stored first, so bindViews can apply it later.
        centerInfo = data;
        if (!isViewCreated) {
            return;
        }
        bindCenterInfo();
    }

    /**
     * 根据接口数据更新用户卡片title和banner图片
     */
    private void bindCenterInfo() {
        // An empty title or banner URL leaves that title text or banner unchanged.
        if (centerInfo == null) {
            return;
        }
        String title = centerInfo.getBannerName();
        if (!TextUtils.isEmpty(title)) {
            memberSetView.setText(title);
        }
        String banner = centerInfo.getBannerUrl();
        if (!TextUtils.isEmpty(banner)) {
            // The banner height scales a height of 88 at a width of 360. Example: a 1080 px wide
            // screen gives a rate of 3, so 264 px, plus dip2px(8).
            float widthRate = DensityUtil.getScreenWidth() / 360f;
            int imageHeight = (int) (88 * widthRate);
            ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
            lp.height = imageHeight + DensityUtil.dip2px(8);
            bannerView.setLayoutParams(lp);
            // The banner becomes visible only after the image loads; a failed load leaves its
            // visibility unchanged.
            ImageLoader.with(this).load(banner)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            bannerView.setImageDrawable(drawable);
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    });

        }
    }

    /**
     * True only when the adapter exists and reports mode 1; before bindViews it is false.
     */
    public boolean hasSelectedPlan() {
        return (adapter != null) && (adapter.getMode() == 1);
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that ClickThrottle counts as repeats.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.member_center_login:
                EventReporter.onEvent(AnalyticsEvents.vipLoginClick);
                startLogin();
                break;
            case R.id.read_agreement:
                EventReporter.onEvent(AnalyticsEvents.vipContractView);
                openAgreement();
                break;
            // A click on the failure view asks the listener to reload.
            case R.id.load_fail_view:
                if (listener != null) {
                    listener.onRetryClicked();
                }
                break;
        }
    }

    /**
     * 打开内购协议页面
     */
    private void openAgreement() {
        // Opens the agreement screen; no result comes back to this fragment.
        Intent intent = new Intent(getActivity(), ReadVipAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * 开始执行登录（监听结果）
     */
    private void startLogin() {
        // The flow is built once and restarted on later taps. Its listener only reacts to a
        // finished MemberInfoTask.
        isLoginPending = true;
        // Reuses userInfoTask and vipInfoTask if a package click already created them, so both
        // flows share those instances.
        if (loginFlow == null) {
            if (userInfoTask == null) {
                userInfoTask = new LoginTask();
            }
            if (vipInfoTask == null) {
                vipInfoTask = new MemberInfoTask();
            }
            loginFlow = new TaskWorkFlow(getActivity(), new TaskWorkFlow.WorkFlowListener() {
                @Override
                public void onTaskFinished(AbsTask task, boolean success) {
                    Activity activity = getSafeActivity();
                    // The success flag is not read. A finished MemberInfoTask ends the request and
                    // sets state 3 or 2 from its info.
                    if (activity == null || !(task instanceof MemberInfoTask)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRequestEnd();
                    }
                    UserMemberInfo info = ((MemberInfoTask) task).getMemberInfo();
                    if (info != null) {
                        boolean isVip = info.getIsVip();
                        setMemberState(isVip ? 3 : 2, info);
                        EventBus.getDefault().post(new IntValueHolder(isVip ? 3 : 2));
                    }
                }

                @Override
                public void onTaskCanceled(AbsTask task, int code) {
                    // Any cancelled task only ends the request here; there is no toast or state
                    // change.
                    Activity activity = getSafeActivity();
                    if (activity == null) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRequestEnd();
                    }
                }

                @Override
                public void onTaskStatus(AbsTask task, int status) {

                }
            }, true, userInfoTask, vipInfoTask);
        }
        // Restarts the same flow on each tap; isLoginPending was already set above.
        loginFlow.start();
    }

    /**
     * Package click from the adapter; a null item is handled as a retry.
     */
    @Override
    public void onPackageClick(MemberPackageAdapter.PackageItem item) {
        if (item == null) {
            // 点击重新加载
            if (listener != null) {
                listener.onRetryClicked();
            }
        } else {
            // Creates every task on the first click, so both flows are built from the same
            // instances.
            if (userInfoTask == null) {
                userInfoTask = new LoginTask();
            }
            if (vipInfoTask == null) {
                vipInfoTask = new MemberInfoTask();
            }
            if (payTask == null) {
                payTask = new PayTask();
            }
            if (accountTask == null) {
                accountTask = new MemberPackageTask();
            }
            if (googleTask == null) {
                googleTask = new GooglePlayProductsTask();
            }
            // payTask keeps the clicked item's current product id and type; the purchase flow
            // later uses the type to pick a refreshed id.
            payTask.setProductId(item.getDiscount());
            payTask.setPackageType(item.getSortOrder());
            // A logged-in user pays directly; onPurchaseSuccess is called before the payment
            // starts.
            if (AccountHelper.isCurrentUserCreated()) {
                if (listener != null) {
                    listener.onPurchaseSuccess();
                }
                if (paymentFlow == null) {
                    // Built once around payTask alone; later clicks restart it with the updated
                    // product id.
                    paymentFlow = new TaskWorkFlow(getActivity(), workFlowListener, true, payTask);
                }
                paymentFlow.start();
            } else {
                // Without an account the flow logs in, loads server package data, loads products
                // and then pays, in that task order.
                if (purchaseFlow == null) {
                    purchaseFlow = new TaskWorkFlow(getActivity(),
                            workFlowListener,
                            true,
                            userInfoTask,
                            accountTask,
                            googleTask,
                            payTask);
                }
                purchaseFlow.start();
            }
        }
    }

    /**
     * Forwards the result to each flow that has been built. The fragment does not override
     * onActivityResult, so results reach the flows only through this method.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentFlow != null) {
            paymentFlow.dispatchActivityResult(requestCode, resultCode, data);
        }
        if (purchaseFlow != null) {
            purchaseFlow.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Force-stops every flow that was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (paymentFlow != null) {
            paymentFlow.forceStop();
        }
        if (purchaseFlow != null) {
            purchaseFlow.forceStop();
        }
        if (loginFlow != null) {
            loginFlow.forceStop();
        }
    }

    /**
     * Returns null when the fragment is detached or its activity is finishing or destroyed; the
     * callbacks check it before showing dialogs or touching views.
     */
    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity.isFinishing()) {
            return null;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions rely on the
        // finishing check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public void setListener(MemberCenterListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host. listener may be null, so every call site checks it first;
     * onRetryClicked comes from the failure view and from a null package click.
     */
    public interface MemberCenterListener {
        /**
         * 该方法会跟随任何网络请求触发，实现该方法可以控制loading层
         */
        void onRequestEnd();

        /**
         * 重新加载
         */
        void onRetryClicked();

        /**
         * Called when a LoginTask finishes and right before the logged-in payment flow starts.
         */
        void onPurchaseSuccess();

        /**
         * Called when the package data task fails with a code that is not an account error.
         */
        void onRequestFailed();
    }

}
