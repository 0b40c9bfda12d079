/*
 * Fills an artist header from a UserLinksEntity: avatar, nickname, optional description and two
 * link buttons. bind stores the entity and attaches click handling only to buttons that have a
 * url. onClick maps the button id to its url and label. openWebPage then records an analytics
 * event and opens the url in WebviewH5Activity. Clicks do nothing useful until bind has stored a
 * non-null artist.
 */
package com.renvozo.meitupic.modularmaterialcenter.artist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.widget.CircleImageView;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.baseentities.module.UserLinksEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.HashMap;

public class ArtistInfoView implements View.OnClickListener{
    private Activity activity;
    private View rootView;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descriptionView;
    private ImageView weiboButton;
    private ImageView taobaoButton;

    private UserLinksEntity artist;

    /**
     * The views are looked up once, so rootView must already contain all five ids.
     */
    public ArtistInfoView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        bindViews();
    }

    private void bindViews() {
        avatarView = rootView.findViewById(R.id.artist_avatar);
        nameView = rootView.findViewById(R.id.artist_name);
        descriptionView = rootView.findViewById(R.id.artist_description);
        taobaoButton = rootView.findViewById(R.id.artist_taobao);
        weiboButton = rootView.findViewById(R.id.artist_weibo);
    }

    /**
     * A null artist is stored but leaves every view as it was. The avatar loads only for a
     * non-empty url, using one default drawable both while loading and on error.
     */
    public void bind(UserLinksEntity artist) {
        this.artist = artist;
        if(artist != null) {
            String url = artist.getAvatarUrl();
            if(!TextUtils.isEmpty(url)) {
                int avatarDefault = R.drawable.meitu_material_center__artist_avatar_default;
                ImageLoader.withActivity(activity).load(url).placeholder(avatarDefault).error(avatarDefault).into(avatarView);
            }

            nameView.setText(artist.getNickname());

            if(TextUtils.isEmpty(artist.getDescription())) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(artist.getDescription());
            }

            // Links without a url get the inactive background and no click handling
            if(TextUtils.isEmpty(artist.getTaobaoUrl())) {
                taobaoButton.setBackgroundResource(R.drawable.meitu_material_center__artist_icon_bg);
            } else {
                taobaoButton.setOnClickListener(this);
            }

            if(TextUtils.isEmpty(artist.getSinaUrl())) {
                weiboButton.setBackgroundResource(R.drawable.meitu_material_center__artist_icon_bg);
            } else {
                weiboButton.setOnClickListener(this);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only buttons given a listener in bind reach here. The label passed along becomes the
        // analytics category.
        int viewId = v.getId();
        if(viewId == R.id.artist_taobao) {
            if(artist != null) {
                openWebPage(artist.getTaobaoUrl(), "淘宝");
            }
        } else if(viewId == R.id.artist_weibo) {
            if(artist != null) {
                openWebPage(artist.getSinaUrl(), "微博");
            }
        }
    }

    /**
     * Does nothing unless the artist and its id are non-null. The id is stringified into the event
     * map before the page opens with a fade transition.
     */
    private void openWebPage(String url, String category) {
        if(artist != null && artist.getId() != null) {
            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("ID", "" + artist.getId());
            eventParam.put("分类", category);
            EventReporter.dispatchEvent(AnalyticsEvents.mhStickersauthorlink, eventParam);

            Intent intent = new Intent(activity, WebviewH5Activity.class);
            intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
