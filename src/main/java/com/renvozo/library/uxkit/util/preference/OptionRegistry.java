/*
 * Keeps every constructed Option in a static set so resetNonPersistent can return all
 * non-persistent ones to their defaults, firing their listeners.
 */
package com.renvozo.library.uxkit.util.preference;

import java.util.HashSet;
import java.util.Set;

public class OptionRegistry {
    private static final Set<Option> registry = new HashSet<>();

    public static void register(Option newOption) {
        registry.add(newOption);
    }

    public static void resetNonPersistent() {
        for (Option o : registry) {
            if (!o.persistent) {
                o.resetToDefault();
            }
        }
    }
}
