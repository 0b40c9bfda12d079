/*
 * Receives download events from a service as Messages: the messenger built here is given to the
 * service as replyTo by ServiceBridge, and ReplyHandler decodes each reply into a DownloadInfo and
 * a notification id before calling the matching abstract hook.
 */
package com.renvozo.net.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public abstract class DownloadCallback {

    /**
     * Built with Handler's no-argument constructor when the callback is created, so the callback
     * must be constructed on a thread with a Looper, and every hook then runs on that thread.
     */
    private class ReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            DownloadInfo info = null;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                info = new DownloadInfo();
                info.readFromBundle(bundle);
            }
            // msg.what picks the hook, e.g. 30003 goes to onProgress, and arg1 is passed as the
            // notification id; any other code goes to the base Handler.
            switch (msg.what) {
                case 30001:
                    onStart(msg.arg1, info);
                    break;
                case 30002:
                    onFinish(msg.arg1, info);
                    break;
                case 30003:
                    onProgress(msg.arg1, info);
                    break;

                case 30004:
                    onPause(msg.arg1, info);
                    break;
                case 30005:
                    onFailed(msg.arg1, info);
                    break;
                case 30007:
                    onResume(msg.arg1, info);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private Messenger messenger = new Messenger(new ReplyHandler());

    Messenger getMessenger() {
        return messenger;
    }

    public abstract void onStart(int notificationId, DownloadInfo info);

    public abstract void onResume(int notificationId, DownloadInfo info);

    public abstract void onFinish(int notificationId, DownloadInfo info);

    public abstract void onPause(int notificationId, DownloadInfo info);

    public abstract void onProgress(int notificationId, DownloadInfo info);

    public abstract void onFailed(int notificationId, DownloadInfo info);
}
