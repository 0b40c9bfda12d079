/*
 * Base for user beans that supply a screen name and an avatar URL.
 */
package com.renvozo.account;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * 用户信息：昵称和头像
 */
public abstract class AbsUserBean extends BaseBean {

    public abstract String getScreen_name();

    public abstract String getAvatar_url();
}
