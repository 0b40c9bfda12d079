/*
 * A CommunityCallback holding an ActivityPicturePostProcess and a TaskDialog. The constructor is
 * private, so instances come only from create, which returns them typed as the interface.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.mtcommunity.CommunityCallback;

final class PostProcessCallback implements CommunityCallback {

    private final ActivityPicturePostProcess process;

    private final TaskDialog widget;

    private PostProcessCallback(final ActivityPicturePostProcess process, final TaskDialog widget) {
        this.process = process;
        this.widget = widget;
    }

    public static CommunityCallback create(final ActivityPicturePostProcess process, final TaskDialog widget) {
        return new PostProcessCallback(process, widget);
    }
}
