/*
 * Checks LanguageUtil under Robolectric with an en-US configuration: the static mapping from a
 * Locale to an integer language type, and updateLanguage, whose stored choice getLanguageType then
 * returns.
 */
package com.renvozo.library.util.locale;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "en-rUS")
public class LanguageUtilTest {

    @Test
    public void localesMapToLanguageCodes() {
        assertEquals(1, LanguageUtil.toLanguageType(Locale.SIMPLIFIED_CHINESE));
        assertEquals(2, LanguageUtil.toLanguageType(Locale.TRADITIONAL_CHINESE));
        assertEquals(2, LanguageUtil.toLanguageType(new Locale("zh", "HK")));
        // The Hant script wins over the mainland region: zh-Hant-CN gets the traditional type 2,
        // while plain zh-CN gets 1.
        assertEquals(2, LanguageUtil.toLanguageType(Locale.forLanguageTag("zh-Hant-CN")));
        assertEquals(3, LanguageUtil.toLanguageType(Locale.US));
        assertEquals(7, LanguageUtil.toLanguageType(Locale.forLanguageTag("id-ID")));
        // A locale with no type of its own, such as French in France, falls back to 0.
        assertEquals(0, LanguageUtil.toLanguageType(Locale.FRANCE));
    }

    @Test
    public void updateLanguageSwitchesAndFollowsSystem() {
        Context context = RuntimeEnvironment.getApplication();
        LanguageUtil.updateLanguage(context, 5);
        assertEquals(5, LanguageUtil.getLanguageType());
        // Type 0 is not kept as 0: the expected value is the system language's type, so 0 means
        // follow the system.
        LanguageUtil.updateLanguage(context, 0);
        assertEquals(LanguageUtil.getSystemLanguage(), LanguageUtil.getLanguageType());
    }
}
