/*
 * Settings screen with a back button and two buttons that open the app's social network pages.
 * Each social button first reads a fallback URL from resources, then asks ShareManager for an
 * intent aimed at that network using a page id or an account name. If building or starting that
 * intent throws, it opens the fallback URL with a plain view intent instead. The toolbar title is
 * set from resources in onCreate.
 */
package com.renvozo.mtxx.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvozo.MTActivity;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.mt.mtxx.mtxx.R;

/********
 * 关注我们
 *********/
public class AttentionActivity extends MTActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_app__activity_setting_attention);
        TextView titleTextView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.meitu_app__st_attention_meitu);
        findViewById(R.id.btn_pay_attention_to_facebook).setOnClickListener(this);
        findViewById(R.id.btn_pay_attention_to_instagram).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public boolean isDefaultBehaviorEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pay_attention_to_facebook:
                // Read before the try so the catch block can still use it.
                String facebook_default_url = getResources().getString(R.string.meitu_app__st_facebook_default_url);
                try {
                    String facebook_id = getResources().getString(R.string.meitu_app__st_facebook_id);
                    startActivity(ShareManager.getFacebookIntent(getPackageManager(), facebook_id, facebook_default_url));
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_default_url));
                    startActivity(intent);
                }
                break;
            // Same pattern as the other network, keyed by account name instead of page id.
            case R.id.btn_pay_attention_to_instagram:
                String instagram_default_url = getResources().getString(R.string.meitu_app__st_instagram_default_url);
                try {
                    String instagram_name = getResources().getString(R.string.meitu_app__st_instagram_name);
                    startActivity(ShareManager.getInstagramIntent(getPackageManager(), instagram_name, instagram_default_url));
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_default_url));
                    startActivity(intent);
                }
                break;
        }
    }
}
