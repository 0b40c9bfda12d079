/*
 * Contract for registering UI controllers and finding one by its unique tag.
 */
package com.renvozo.library.uxkit.util.hud;

public interface UIControllerManager {

    public AbsUIController findController(String uniqueTag);

    void registerController(AbsUIController controller);
}
