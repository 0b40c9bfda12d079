/*
 * Holds constant event pairs, each an event key string with the value 1, for an agreement click, a
 * privacy policy click, the agreement display and the agreement start.
 */
package com.renvozo.library.uxkit.context;

import java.util.AbstractMap;

/**
 * 用户协议
 */

public class AgreementEvents {

    /**
     * 用户协议点击事件
     */
    public static final AbstractMap.SimpleEntry<String, Integer> userAgreementClick = new AbstractMap.SimpleEntry<>("useragrepri_click", Integer.valueOf(1));

    /**
     * 隐私政策点击事件
     */
    public static final AbstractMap.SimpleEntry<String, Integer> privacyPolicyClick = new AbstractMap.SimpleEntry<>("privacypolicy_click", Integer.valueOf(1));

    /**
     * 展示
     */
    public static final AbstractMap.SimpleEntry<String, Integer> userAgreementShow = new AbstractMap.SimpleEntry<>("useragreement_show", Integer.valueOf(1));

    /**
     * Key for the agreement start event, paired with 1 like the other entries.
     */
    public static final AbstractMap.SimpleEntry<String, Integer> userAgreementStart = new AbstractMap.SimpleEntry<>("useragreement_start", Integer.valueOf(1));


}
