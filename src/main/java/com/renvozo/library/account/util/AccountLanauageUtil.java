/*
 * Lists the supported account languages. Each constant pairs a language code with a country code,
 * which is empty except for the three Chinese regional variants CN, HK and TW.
 */
package com.renvozo.library.account.util;

public class AccountLanauageUtil {
    public enum AccountLanuage {
        ENG("en",""),
        ZHCN("zh","CN"),
        ZHHK("zh","HK"),
        ZHTW("zh","TW"),
        JA("ja",""),
        KO("ko",""),
        ID("id",""),
        TH("th",""),
        ES("es",""),
        PT("pt",""),
        FR("fr",""),
        VI("vi",""),
        IT("it",""),
        DE("de","");
        public String lanCode;
        public String countryCode;
        AccountLanuage(String lanCode, String countryCode){
            this.lanCode=lanCode;
            this.countryCode=countryCode;
        }
    }
}
