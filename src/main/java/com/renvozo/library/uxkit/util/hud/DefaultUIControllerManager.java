/*
 * Registry of controllers that is itself a controller over the given activity's decor view;
 * registerController adds to a set, and findController scans that set for the first controller
 * whose getUniqueTag matches.
 */
package com.renvozo.library.uxkit.util.hud;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class DefaultUIControllerManager extends AbsUIController implements UIControllerManager {

    /**
     * The HashSet ignores a controller registered twice, and its iteration order is unspecified.
     */
    private final Set<AbsUIController> controllers = new HashSet<>();

    public DefaultUIControllerManager(Activity activity) {
        super(activity);
    }

    @Override
    public void registerController(AbsUIController controller) {
        controllers.add(controller);
    }

    @Override
    public AbsUIController findController(String uniqueTag) {
        AbsUIController result = null;

        for (AbsUIController controller : controllers) {
            // uniqueTag must be non-null. Tags are class names, so with several instances of one
            // class the set order decides which is returned; null when none match.
            if (uniqueTag.equals(controller.getUniqueTag())) {
                result = controller;
                break;
            }
        }

        return result;
    }
}
