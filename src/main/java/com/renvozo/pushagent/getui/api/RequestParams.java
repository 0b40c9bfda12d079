/*
 * Ordered string key-value pairs used as request parameters, held in two parallel lists that share
 * an index. Entries are only appended, so a key can repeat, and lookups by key return the first
 * match. toMap and toQueryString export the pairs for POST and GET requests.
 */
package com.renvozo.pushagent.getui.api;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class RequestParams {

    private ArrayList<String> keys;
    private ArrayList<String> values;

    public RequestParams() {
        super();
        this.keys = new ArrayList<String>();
        this.values = new ArrayList<String>();
    }

    public HashMap<String, Object> toMap() {
        final HashMap<String, Object> map = new HashMap<String, Object>(this.keys.size());
        // A repeated key ends with the value of its last occurrence, since HashMap.put replaces
        // the earlier one.
        for (int i = 0; i < this.keys.size() && i < this.values.size(); ++i) {
            map.put(this.keys.get(i), this.values.get(i));
        }
        return map;
    }

    public String toQueryString() {
        final StringBuilder paramsString = new StringBuilder();
        int i = 0;
        boolean first = true;
        // The separator is written before the null check, so a skipped null entry still leaves its
        // "&": a=1, b=null, c=3 gives "a=1&&c=3". URLEncoder turns a space into "+".
        while (i < this.size()) {
            if (first) {
                first = false;
            } else {
                paramsString.append("&");
            }
            final String key = this.getKey(i);
            final String value = this.getValue(key);

            if (value == null) {
                Log.e("encodeUrl", "key:" + key + " 's value is null");
            } else {
                paramsString.append(URLEncoder.encode(this.getKey(i)) + "="
                        + URLEncoder.encode(this.getValueAt(i)));
            }

            ++i;
        }
        return paramsString.toString();
    }

    /**
     * Empty or null keys are dropped without notice, but a null value is stored; the numeric
     * adders do not check the key.
     */
    public void addString(final String key, final String value) {
        if (!TextUtils.isEmpty(key)) {
            this.keys.add(key);
            this.values.add(value);
        }
    }

    public void addInt(final String key, final int value) {
        this.keys.add(key);
        this.values.add(String.valueOf(value));
    }

    public void addLong(final String key, final long value) {
        this.keys.add(key);
        this.values.add(String.valueOf(value));
    }

    public void addFloat(final String key, final float value) {
        this.keys.add(key);
        this.values.add(String.valueOf(value));
    }

    private int indexOfKey(final String key) {
        if (this.keys.contains(key)) {
            return this.keys.indexOf(key);
        }
        return -1;
    }

    public String getKey(final int index) {
        if (index >= 0 && index < this.keys.size()) {
            return this.keys.get(index);
        }
        return "";
    }

    /**
     * Returns the first entry's value for this key, or null when absent. addCommonParams relies on
     * this to test presence, so a stored null value reads as absent.
     */
    public String getValue(final String key) {
        final int index = this.indexOfKey(key);
        if (index >= 0 && index < this.keys.size()) {
            return this.values.get(index);
        }
        return null;
    }

    public String getValueAt(final int index) {
        if (index >= 0 && index < this.keys.size()) {
            return this.values.get(index);
        }
        return null;
    }

    public int size() {
        return this.keys.size();
    }

}
