package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.MTCameraLayout;

/**
 * Stand-in for the maker's camera SDK: touch focus. The plain device focuses at once, so a tap on
 * the preview shows the focus indicator starting and succeeding at the tapped point.
 */
public class MTCameraFocusManager extends CameraComponent {

    public enum Action {
        FOCUS_ONLY, FOCUS_AND_METERING
    }

    /** The view that shows where and how focusing goes. */
    public interface FocusIndicator {
        void showStart(Rect rect);

        void showSuccess(Rect rect);

        void showFail(Rect rect);

        void clearAll();
    }

    public static class Builder {
        private final int width;
        private final int height;
        private int indicatorViewId;

        public Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder a(int indicatorViewId) {
            this.indicatorViewId = indicatorViewId;
            return this;
        }

        /** The action on a tap. */
        public Builder a(Action action, boolean enabled) {
            return this;
        }

        /** The action on a long press. */
        public Builder b(Action action, boolean enabled) {
            return this;
        }

        public MTCameraFocusManager a() {
            return new MTCameraFocusManager(this);
        }
    }

    private final Builder builder;
    private boolean touchFocusEnabled = true;

    private MTCameraFocusManager(Builder builder) {
        this.builder = builder;
    }

    /** Touch focus on or off. */
    public void c(boolean enabled) {
        touchFocusEnabled = enabled;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (!touchFocusEnabled || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        MTCameraLayout layout = getCameraLayout();
        View root = layout == null ? null : layout.getView().getRootView();
        View view = root == null ? null : root.findViewById(builder.indicatorViewId);
        if (view instanceof FocusIndicator) {
            int left = (int) event.getX() - builder.width / 2;
            int top = (int) event.getY() - builder.height / 2;
            Rect rect = new Rect(left, top, left + builder.width, top + builder.height);
            ((FocusIndicator) view).showStart(rect);
            ((FocusIndicator) view).showSuccess(rect);
        }
        return false;
    }
}
