/*
 * Adapts a MainPageHost to ScrollViewLayout.OnScrollListener. create returns a new listener bound
 * to that host, and each scroll state the listener receives is passed as is to host.onScrolled.
 */
package com.renvozo.mtxx;

import com.renvozo.widget.ScrollViewLayout;

final class ScrollCallback implements ScrollViewLayout.OnScrollListener {

    private final MainPageHost host;

    private ScrollCallback(MainPageHost host) {
        this.host = host;
    }

    public static ScrollViewLayout.OnScrollListener create(MainPageHost host) {
        return new ScrollCallback(host);
    }

    @Override
    public void onScrolled(int state) {
        host.onScrolled(state);
    }

}
