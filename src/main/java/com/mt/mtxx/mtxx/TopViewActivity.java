/*
 * Launch screen with no layout of its own: onCreate posts two runnables to a Handler bound to the
 * creating thread. The startup task starts push and fetches the community white list, and the
 * other task calls openHome. The shared queue runs them in that order after onCreate returns.
 * openHome forwards the launch extras to the home activity and finishes this one.
 */
package com.mt.mtxx.mtxx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renvozo.CommunityWhiteList;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.push.agent.PushManager;
import com.renvozo.mtxx.MainActivity;

/**
 * 启动页：开始拉取推送数据和社区白名单，然后进入首页，并把启动参数交给首页
 */
public class TopViewActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.post(TopViewStartupTask.getInstance());
        handler.post(TopViewOpenHomeTask.create(this));
    }

    /**
     * 启动时的后台工作：推送数据（词条、运营图标、升级信息等）及社区白名单
     */
    static void startPushAndFetchWhiteList() {
        PushManager.getInstance(BaseApplication.getApplication(), true).startPush();
        CommunityWhiteList.fetchWhiteList();
    }

    /**
     * 进入首页；外部跳转带来的协议由首页处理
     */
    final void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent launchIntent = getIntent();
        if (launchIntent.getExtras() != null) {
            intent.putExtras(launchIntent.getExtras());
        }
        // Besides the bulk copy above, the external redirect scheme is repeated under the key
        // extra_key_redirect_scheme; when that extra is absent nothing extra is added.
        String scheme = launchIntent.getStringExtra("extra_key_external_redirect_scheme");
        if (scheme != null) {
            intent.putExtra("extra_key_redirect_scheme", scheme);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
