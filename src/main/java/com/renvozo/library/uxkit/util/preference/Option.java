/*
 * A typed setting with a fixed list of allowed values, optional display names and change
 * listeners, whose Boolean, Integer, Float, Long, String or Pair value can be kept in
 * SharedPreferences. Each instance registers itself with OptionRegistry when built. Most reads and
 * writes first call ensureLoaded, which loads the stored value once when the option is persistent
 * and has a group. updateValue then notifies listeners, saves and mirrors the value to a parent
 * option. setTemporaryValue and revertTemporary hold one earlier value so a temporary choice can
 * be undone.
 */
package com.renvozo.library.uxkit.util.preference;

import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Option<T> {

    public interface OptionListener {
        void onOptionChanged(Option option);
    }

    private static final String TAG = Option.class.getSimpleName();
    public static final Boolean TRUE = true;
    public static final Boolean FALSE = false;

    /**
     * group names the preferences file fetched through SharedPreferencesUtils; with a null or
     * empty group the option is never loaded from storage by ensureLoaded.
     */
    public String group;
    public String key;
    public List<T> values;
    public T defaultValue = null;
    private T value;
    private T previousValue = null;
    public boolean persistent = false;
    public boolean loaded = false;
    private HashMap<T, String> displayNames = null;

    private boolean changed = false;

    private Set<OptionListener> listeners;

    private Option parent;

    public Option(String group, String key, T defaultValue, List<T> values, boolean persistent) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Option key must not be empty!");
        }
        // The first allowed value must be non-null as well.
        if (defaultValue == null || values == null || values.isEmpty() || values.get(0) == null) {
            throw new IllegalArgumentException("Option default and options must not be empty!");
        }

        @SuppressWarnings("unused")
        Class<?> defaultType = defaultValue.getClass();
        @SuppressWarnings("unused")
        Class<?> valuesType = values.get(0).getClass();

        // Classes are compared exactly, so subclasses are rejected; Pair here is the
        // support-library Pair.
        if (!(defaultValue.getClass() == Boolean.class) && !(defaultValue.getClass() == Integer.class)
                && !(defaultValue.getClass() == Float.class) && !(defaultValue.getClass() == Long.class)
                && !(defaultValue.getClass() == String.class) && !(defaultValue.getClass() == Pair.class)) {
            throw new IllegalArgumentException("Option type must be types from Boolean, Integer, Float, Long, " +
                "Double, String Or Pair!");
        }

        this.group = group;
        this.key = key;
        this.defaultValue = defaultValue;
        this.previousValue = null;
        this.values = values;
        this.value = defaultValue;
        // The key is already known non-empty here, so persistence follows the argument.
        this.persistent = !TextUtils.isEmpty(key) && persistent;

        OptionRegistry.register(this);
    }

    @SuppressWarnings("unchecked")
    public Option(String key, Boolean defaultValue) {
        // Boolean options always allow TRUE and FALSE; this form has no group and is not
        // persistent, while the three-argument group form below is persistent.
        this(null, key, (T) defaultValue, (List<T>) Arrays.asList(TRUE, FALSE), false);
    }
    @SuppressWarnings("unchecked")
    public Option(String group, String key, Boolean defaultValue, boolean persistent)
    {
        this(group, key, (T) defaultValue, (List<T>) Arrays.asList(TRUE, FALSE), persistent);
    }
    @SuppressWarnings("unchecked")
    public Option(String group, String key, Boolean defaultValue)
    {
        this(group, key, (T) defaultValue, (List<T>) Arrays.asList(TRUE, FALSE), true);
    }

    public boolean isAllowed(T option) {
        return values != null && values.contains(option);
    }

    /**
     * Builds a new list rather than changing the given one; duplicates and positions past the end
     * are refused. Example: values [a, b] with c at 2 gives [a, b, c], at 3 returns false.
     */
    public boolean insertValue(T value, int insertPos) {
        if (values != null && insertPos <= values.size() && !values.contains(value)) {
            List<T> newData = new ArrayList<>();
            newData.addAll(values);

            if (insertPos < values.size()) {
                newData.add(insertPos, value);
            } else {
                newData.add(value);
            }

            this.values = newData;
            return true;
        }
        return false;
    }

    public void addListener(OptionListener listener) {
        if (listeners == null) {
            listeners = new HashSet<OptionListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(OptionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            // Dropping the empty set lets notifyListeners return early; HashSet order means
            // listeners are called in no fixed order.
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    private void notifyListeners() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (OptionListener optionListener : listeners) {
            optionListener.onOptionChanged(this);
        }
    }

    private void ensureLoaded() {
        if (!loaded && persistent && !TextUtils.isEmpty(group)) {
            loadFrom(SharedPreferencesUtils.getSharedPreferences(group));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && this.key.equals(((Option) o).key);
    }

    public void setDisplayNames(HashMap<T, String> displayNames) {
        if (displayNames != null) {
            this.displayNames = displayNames;
        }
    }

    /**
     * Returns the map's entry for the current value, null when the value has no entry, and "" when
     * no names were set.
     */
    public String getDisplayName() {
        ensureLoaded();
        if (displayNames != null) {
            try {
                return displayNames.get(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Cycles through the allowed values, wrapping from last to first: with [A, B, C] at C it
     * selects A. A value not in the list is first reset to the default without notifying.
     */
    public void selectNextValue() {
        ensureLoaded();
        if (!isAllowed(value)) {
            setValue(defaultValue, false);
        }
        if (values.size() > 1) {
            int currentIndex = values.indexOf(value);
            if (currentIndex >= 0 && currentIndex < values.size() - 1) {
                selectValue(values.get(currentIndex + 1));
            } else if (currentIndex == values.size() - 1) {
                selectValue(values.get(0));
            }
        }
    }

    public int getCurrentIndex() {
        if (values != null && values.size() > 0) {
            return values.indexOf(value);
        }
        return -1;
    }

    public boolean selectValue(T v) {
        //如果value和之前的不同才setValue
        return setValue(v, true);
    }

    public boolean setValue(T v, boolean notify) {
        return updateValue(v, notify, false);
    }

    /**
     * Applies v only when non-null, of the same runtime class as the current value (an Integer
     * cannot replace a Long), and different from it unless force is set; returns whether it was
     * applied.
     */
    public boolean updateValue(T v, boolean notify, boolean force) {
        ensureLoaded();
        //不能为 null 且更新的值要和之前的值类型相同
        if (v != null && this.value.getClass() == v.getClass() && (force || !v.equals(this.value))) {

            //如果之前的值和新设置的值不相同，那么发生了变化
            if (!changed && this.value != v) {
                changed = true;
            }
            this.value = v;
            if (notify) {
                notifyListeners();
            }
            if (persistent) {
                saveTo(SharedPreferencesUtils.getSharedPreferences(group));
            }
            if (parent != null) {
                // The parent gets the value through selectValue, so its own listeners fire; the
                // equality check stops a parent that mirrors back from looping.
                if (!parent.getValue().equals(value)) {
                    parent.selectValue(v);
                }
            }
            return true;
        }
        return false;
    }

    public void setTemporaryValue(T v) {
        ensureLoaded();
        // Restoring any earlier temporary value first, without notifying, means nested temporary
        // values still revert to the value from before the first one.
        restorePrevious(false);
        previousValue = value;
        selectValue(v);
    }

    public void revertTemporary(boolean notify) {
        restorePrevious(notify);
    }

    private void restorePrevious(boolean notify) {
        // A null previousValue means no temporary value is active.
        if (previousValue != null) {
            setValue(previousValue, notify);
            previousValue = null;
        }
    }

    public void resetToDefault() {
        // Goes through selectValue, so listeners fire and a persistent option saves the default.
        selectValue(defaultValue);
    }

    public void loadFrom(SharedPreferences pref) {
        if (pref == null || TextUtils.isEmpty(key)) {
            return;
        }

        // The getter follows defaultValue's type, and a missing key yields the default; a Pair is
        // read as two longs under key_first and key_second.
        if (defaultValue instanceof Boolean) {
            value = (T) Boolean.valueOf(pref.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            value = (T) Integer.valueOf(pref.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Float) {
            value = (T) Float.valueOf(pref.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            value = (T) Long.valueOf(pref.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof String) {
            value = (T) pref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Pair) {
            Pair<Long, Long> p = (Pair<Long, Long>) defaultValue;
            value = (T) Pair.create(pref.getLong(key + "_first", p.first), pref.getLong(key + "_second", p.second));
        }

        loaded = true;
    }

    public void saveTo(SharedPreferences pref) {
        if (pref == null || TextUtils.isEmpty(key)) {
            return;
        }

        if (value instanceof Boolean) {
            // Each put uses its own editor and apply, which writes asynchronously.
            pref.edit().putBoolean(key, getBooleanValue()).apply();
        } else if (value instanceof Integer) {
            pref.edit().putInt(key, getIntValue()).apply();
        } else if (value instanceof Float) {
            pref.edit().putFloat(key, getFloatValue()).apply();
        } else if (value instanceof Long) {
            pref.edit().putLong(key, getLongValue()).apply();
        } else if (value instanceof String) {
            pref.edit().putString(key, getStringValue()).apply();
        } else if (value instanceof Pair) {
            Pair<Long, Long> p = (Pair<Long, Long>) value;
            if (p.first instanceof Long) {
                pref.edit().putLong(key + "_first", p.first).apply();
            }
            if (p.second instanceof Long) {
                pref.edit().putLong(key + "_second", p.second).apply();
            }
        }
    }

    /**
     * Unlike the typed getters this skips ensureLoaded, so before any load it returns the default.
     */
    public T getValue() {
        return value;
    }

    public Boolean getBooleanValue() {
        ensureLoaded();
        // Each typed getter returns a fixed fallback (false, 0, 0.f, 0 or null) when the value has
        // another type.
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public Integer getIntValue() {
        ensureLoaded();
        return value instanceof Integer ? (Integer) value : 0;
    }

    public Integer getDefaultInt() {
        return defaultValue instanceof Integer ? (Integer) defaultValue : 0;
    }

    public Float getFloatValue() {
        ensureLoaded();
        return value instanceof Float ? (Float) value : 0.f;
    }

    public Long getLongValue() {
        ensureLoaded();
        return value instanceof Long ? (Long) value : 0;
    }

    public String getStringValue() {
        ensureLoaded();
        return value instanceof String ? (String) value : null;
    }

    public Pair getPairValue() {
        ensureLoaded();
        return value instanceof Pair ? (Pair) value : null;
    }
}
