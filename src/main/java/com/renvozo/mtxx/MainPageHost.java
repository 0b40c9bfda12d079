package com.renvozo.mtxx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.mtxx.mtxx.R;

/**
 * 没有社区模块时 MainActivity 显示的首页：承载工具首页 MainHomeFragment
 */
public class MainPageHost extends BaseFragment {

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
            getChildFragmentManager().beginTransaction()
                    .add(R.id.main_home_container, new MainHomeFragment(), MainHomeFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
