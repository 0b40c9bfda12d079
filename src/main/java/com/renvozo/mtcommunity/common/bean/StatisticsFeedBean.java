package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * An exposure record of the statistics reports.
 */
public class StatisticsFeedBean extends BaseBean {
}
