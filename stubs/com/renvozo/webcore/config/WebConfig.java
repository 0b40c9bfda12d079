// Stand-in for the maker's web-core SDK WebConfig: the web-core policy (core type, TBS version rule,
// crash record), kept in SharedPreferences.
package com.renvozo.webcore.config;

import android.content.SharedPreferences;

public class WebConfig {

    private final SharedPreferences prefs;

    WebConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** 0 until a policy was fetched: an old or missing policy is fetched again. */
    public long getExpireTime() {
        return prefs.getLong("expire_time", 0);
    }

    /** Sets how long the policy just fetched stays valid, in seconds from now. */
    public void setTtl(long ttlSeconds) {
        prefs.edit().putLong("ttl", ttlSeconds)
                .putLong("expire_time", System.currentTimeMillis() + ttlSeconds * 1000L).apply();
    }

    public String getCoreType() {
        return prefs.getString("core_type", null);
    }

    public void setCoreType(String coreType) {
        prefs.edit().putString("core_type", coreType).apply();
    }

    public String getTbsVersionRegex() {
        return prefs.getString("tbs_version_regex", null);
    }

    public void setTbsVersionRegex(String regex) {
        prefs.edit().putString("tbs_version_regex", regex).apply();
    }

    public void setReportRatio(float ratio) {
        prefs.edit().putFloat("report_ratio", ratio).apply();
    }

    public int getCrashCoreVersion() {
        return prefs.getInt("crash_core_version", 0);
    }

    public void setCrashCoreVersion(int version) {
        prefs.edit().putInt("crash_core_version", version).apply();
    }

    public String getCrashInfo() {
        return prefs.getString("crash_info", null);
    }

    /** Written from a crashing thread: committed at once. */
    public void setCrashInfo(String crashInfo) {
        prefs.edit().putString("crash_info", crashInfo).commit();
    }

    public void clearCrashInfo() {
        prefs.edit().remove("crash_info").apply();
    }
}
