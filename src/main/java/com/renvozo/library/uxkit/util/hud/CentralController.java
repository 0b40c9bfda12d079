/*
 * Callbacks that a controlling Activity exposes to its UI controllers: status reporting, waiting,
 * toggling interactivity and a UI-thread Handler.
 */
package com.renvozo.library.uxkit.util.hud;

import android.os.Handler;

public interface CentralController {

    void notifyStatus(boolean busy, String msg);

    void waitFor(long milliseconds);

    public void setInteractive(boolean interactive);

    public Handler getUiHandler();

}
