/*
 * Abstract base storing a Messenger fixed at construction, readable only inside this package.
 */
package com.renvozo.net.download;

import android.os.Messenger;

public abstract class MessengerHolder {

	private Messenger messenger;

	protected MessengerHolder(Messenger messenger) {
		this.messenger = messenger;
	}

	Messenger getMessenger() {
		return this.messenger;
	}
}
