package com.renvozo.meitupic.community.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * The app update entry of the community init data.
 */
public class CommunityUpdateBean extends BaseBean {
}
