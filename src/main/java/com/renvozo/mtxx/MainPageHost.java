/*
 * Shows the tool home page when there is no community module. On first creation it adds a
 * MainHomeFragment into the inflated container, and every time the view is created it asks
 * PrizeClawManager for the prize-claw status. A status that arrives is written to SharedPrefs
 * under the two keys here. Each onResponse call uses up one of three tries and triggers a reload
 * while tries remain.
 */
package com.renvozo.mtxx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.mtxx.mtxx.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.prizeclaw.PrizeClawManager;
import com.renvozo.prizeclaw.model.PrizeClawStatus;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 没有社区模块时 MainActivity 显示的首页：承载工具首页 MainHomeFragment
 */
public class MainPageHost extends BaseFragment {

    /**
     * 抓娃娃活动是否显示及截止时间（秒），保存图片后据此决定是否弹抓娃娃
     */
    static final String KEY_PRIZE_CLAW_IS_SHOW = "is_show";
    static final String KEY_PRIZE_CLAW_END_SHOW_TIME = "end_show_time";

    /**
     * 请求打开用户协议页面
     */
    public static class OpenPermissionEvent {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_app__fragment_main_page_host, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 恢复时子Fragment由FragmentManager重建
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the add go through even if the host's state has already
            // been saved.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.main_home_container, new MainHomeFragment(), MainHomeFragment.TAG)
                    .commitAllowingStateLoss();
        }
        // This runs on every view creation, restores included, so each run installs a new callback
        // with a fresh count.
        requestPrizeClawStatus();
    }

    /**
     * 向服务器询问抓娃娃活动状态并保存；失败时共请求3次
     */
    private void requestPrizeClawStatus() {
        // A one-element array, so the anonymous callback can change the count. Starting at 3
        // allows the first load plus at most two reloads.
        final int[] tries = {3};
        PrizeClawManager.getInstance().setStatusCallback(new ApiResponseCallback<PrizeClawStatus>() {
            @Override
            public void onResponse(ResponseBean responseBean) {
                super.onResponse(responseBean);
                // Each response spends one try. From 3, the first two responses reload, and the
                // third (count 0) stops.
                tries[0]--;
                if (tries[0] > 0) {
                    PrizeClawManager.getInstance().loadStatus();
                }
            }

            @Override
            public void onObject(PrizeClawStatus status, boolean fromCache) {
                // A null status writes nothing and is not passed on to super.onObject.
                if (status != null) {
                    SharedPrefs.putBoolean(BaseApplication.getApplication(), KEY_PRIZE_CLAW_IS_SHOW, status.isShow());
                    SharedPrefs.putLong(BaseApplication.getApplication(), KEY_PRIZE_CLAW_END_SHOW_TIME, status.getEndShowTime());
                    super.onObject(status, fromCache);
                }
            }
        });
        // The callback is set before this first load, so the first result reaches it.
        PrizeClawManager.getInstance().loadStatus();
    }
}
