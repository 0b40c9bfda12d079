/*
 * Holds one option's name and a mutable list of its values. ConfigLoader.parse adds values
 * directly to the list that getValues returns.
 */
package com.renvozo.mtxx.debug.config.xml.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试面板的一个选项：名称及可选值
 */
public class ConfigEntry {
    private final String name;
    private final List<String> values = new ArrayList<>();

    public ConfigEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
