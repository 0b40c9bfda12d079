/*
 * Wraps a bound service's binder in a Messenger and sends it code 1 to register or 2 to
 * unregister, with the callback's messenger as replyTo; RemoteException is dropped, so a dead
 * service fails silently.
 */
package com.renvozo.net.download;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceBridge {
	IBinder binder;
	DownloadCallback callback;

	Messenger messenger;

	public ServiceBridge(IBinder binder, DownloadCallback callback) {
		this.binder = binder;
		this.messenger = new Messenger(binder);
		this.callback = callback;
	}

	public void register() {
		try {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = callback.getMessenger();
			messenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	public void unregister() {
		try {
			Message msg = Message.obtain(null, 2);
			msg.replyTo = callback.getMessenger();
			messenger.send(msg);
		} catch (RemoteException e) {
		}
	}
}
