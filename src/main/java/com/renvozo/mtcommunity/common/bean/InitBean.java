/*
 * Groups several settings in one bean: an update descriptor, a list of icon entries, a nearby
 * switch, a list of per-platform share switches, an invite-code flag and tips. It only stores
 * fields. ent_app_update and icons have getters but no setters, so code using this class can read
 * them but not assign them.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.meitupic.community.bean.CommunityUpdateBean;
import com.renvozo.meitupic.community.bean.TipsBean;
import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

import java.util.List;

public class InitBean extends BaseBean {

    private CommunityUpdateBean ent_app_update;

    private List<IconType> icons;

    private EnableInfo nearby;
    private int need_invite_code;

    private List<EnableInfo> share;

    @Deprecated
    private TipsBean tips;
    /**
     * A list of TipsBean entries kept alongside the single tips field; the two are set and read
     * independently.
     */
    private List<TipsBean> tips_list;

    public CommunityUpdateBean getEnt_app_update() {
        return ent_app_update;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public List<EnableInfo> getShare() {
        return share;
    }

    public void setShare(List<EnableInfo> share) {
        this.share = share;
    }

    public EnableInfo getNearby() {
        return nearby;
    }

    public void setNearby(EnableInfo nearby) {
        this.nearby = nearby;
    }

    public int getNeed_invite_code() {
        return need_invite_code;
    }

    public void setNeed_invite_code(int need_invite_code) {
        this.need_invite_code = need_invite_code;
    }

    public List<IconType> getIcons() {
        return icons;
    }

    public List<TipsBean> getTips_list() {
        return tips_list;
    }

    public void setTips_list(List<TipsBean> tips_list) {
        this.tips_list = tips_list;
    }

    public static class IconType {
        private int type;
        private String icon_url;
        private long icon_id;

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }
    }

    /**
     * Pairs a platform string with an int enable value. The same type serves both the single
     * nearby entry and every entry of the share list.
     */
    public static class EnableInfo {
        private String platform;
        private int enable;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }
    }
}
