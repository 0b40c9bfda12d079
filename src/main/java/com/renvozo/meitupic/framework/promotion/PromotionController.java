/*
 * Shows one promotional icon, chosen from pushed pop icons, on a button inside a container view,
 * and handles taps on it. showPromotion loads the icon with Glide into either a TextView (as a
 * compound drawable or background) or an ImageView. The container becomes visible only once the
 * image is ready, and each outcome is reported to PromotionListener. A tap opens the icon's scheme
 * if the target app is installed at a high enough version, or else shows a download dialog on the
 * host activity.
 */
package com.renvozo.meitupic.framework.promotion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.imageloader.ImageRequest;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.web.AbsOperateWebviewActivity;
import com.renvozo.pushagent.bean.PopIcon;
import com.mt.apptools.AppTools;

public class PromotionController extends AbsUIController implements View.OnClickListener {

    /**
     * Picked once in the constructor and null when the module has no icon; every later method
     * reads this same icon.
     */
    private final PopIcon popIcon;

    private PromotionConfig config;
    private PromotionListener listener;

    public PromotionController(Activity activity, PromotionConfig config, PromotionListener listener) {
        super(activity);
        this.config = config;
        this.listener = listener;
        // promotionId is the module a random icon is picked from.
        this.popIcon = PopIconManager.getRandomIconByModule(config.promotionId);
    }

    public PopIcon getPopIcon() {
        return popIcon;
    }

    public void showPromotion() {
        // When the container isn't found, the method returns without calling the listener.
        View container = findViewById(config.containerId);
        if (container == null) {
            Debug.log("PromotionController", "view container is null!");
            return;
        }
        if (shouldShow()) {
            View v = findViewById(config.buttonId);
            if (v == null) {
                Debug.log("PromotionController", "button is null!");
                return;
            }
            ImageRequest request = ImageLoader.with(v.getContext()).load(popIcon.iconUrl);
            if (config.circleIcon) {
                request = request.circleCrop(true);
            }
            // Only TextView and ImageView buttons are handled; any other view type gets no image
            // load and no listener call.
            if (v instanceof TextView) {
                final TextView textView = (TextView) v;
                // The raw DrawableTextViewTarget type makes setResource take Object, so the
                // resource is cast to Drawable.
                request.resize(config.iconSize).intoTarget(new DrawableTextViewTarget(textView) {
                    @Override
                    public void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    // Receives null from the start, fail and clear callbacks; only a non-null
                    // drawable shows the container, sets the text and enables clicks.
                    public void applyDrawable(Drawable drawable) {
                        if (drawable != null) {
                            // Bounds must be set for setCompoundDrawables to draw; e.g. iconSize
                            // 48 gives a 48x48 rectangle at the origin.
                            drawable.setBounds(0, 0, config.iconSize, config.iconSize);
                            // LEFT and START are distinct constants, so both are listed, and
                            // CENTER uses the drawable as the whole background. A gravity with no
                            // case leaves the drawable unplaced, yet the container is still shown
                            // and success is still reported.
                            switch (config.gravity) {
                                case Gravity.LEFT:
                                case Gravity.START:
                                    textView.setCompoundDrawables(drawable, null, null, null);
                                    break;
                                case Gravity.RIGHT:
                                case Gravity.END:
                                    textView.setCompoundDrawables(null, null, drawable, null);
                                    break;
                                case Gravity.CENTER:
                                    ViewCompat.setBackground(textView, drawable);
                                    break;
                                case Gravity.TOP:
                                    textView.setCompoundDrawables(null, drawable, null, null);
                                    break;
                                case Gravity.BOTTOM:
                                    textView.setCompoundDrawables(null, null, null, drawable);
                                    break;
                            }

                            container.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onPromotionLoaded(popIcon.id, true);
                            }

                            if (!TextUtils.isEmpty(popIcon.iconDisplayName)) {
                                textView.setText(popIcon.iconDisplayName);
                            }

                            // The click listener is attached only after a successful load, so
                            // onClick runs only when popIcon is non-null.
                            v.setOnClickListener(PromotionController.this);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The superclass shows the error drawable first; the container is then
                        // hidden anyway.
                        super.onLoadFailed(errorDrawable);
                        container.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPromotionLoaded(popIcon.id, false);
                        }
                    }
                });
            } else if (v instanceof ImageView) {
                request.addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        container.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPromotionLoaded(popIcon.id, false);
                        }
                        // Returning true tells Glide the failure is handled, so it sets no error
                        // drawable on the ImageView.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            container.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onPromotionLoaded(popIcon.id, true);
                            }
                            v.setOnClickListener(PromotionController.this);
                        } else {
                            container.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onPromotionLoaded(popIcon.id, false);
                            }
                        }
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }
                }).into((ImageView) v);
            }
        } else {
            // Reached when there is no icon, or when the config hides it because the target app is
            // installed.
            container.setVisibility(View.GONE);
            if (listener != null) {
                // popIcon can be null on this path, in which case id 0 is reported.
                listener.onPromotionLoaded(popIcon == null ? 0 : popIcon.id, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the configured button act; the click is reported after the open or
        // download step has run.
        if (v.getId() == config.buttonId) {
            if (isAppInstalled()) {
                openScheme();
            } else {
                downloadApp();
            }
            if (listener != null) {
                listener.onPromotionClicked(popIcon.id);
            }
        }
    }

    /**
     * An exception from launching, such as no activity handling the URI, is logged and skips
     * onSchemeLaunched; an empty scheme does nothing and notifies no one.
     */
    private void openScheme() {
        try {
            if (!TextUtils.isEmpty(popIcon.scheme)) {
                Intent openIntent = new Intent();
                openIntent.setAction(Intent.ACTION_VIEW);
                openIntent.setData(Uri.parse(popIcon.scheme));
                // NEW_TASK starts the target in a task separate from this activity.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = getSecureContextForUI();
                if (activity != null) {
                    activity.startActivity(openIntent);
                }
                // onSchemeLaunched fires even when no activity was available to start the intent.
                if (listener != null) {
                    listener.onSchemeLaunched(popIcon.packageName);
                }
            }
        } catch (Exception e) {
            Debug.log("PromotionController", "找不到匹配的Activity可以启动");
        }
    }

    private void downloadApp() {
        // The host activity must be an AbsOperateWebviewActivity, or this cast throws
        // ClassCastException.
        AbsOperateWebviewActivity activity = (AbsOperateWebviewActivity) getSecureContextForUI();
        if (activity != null) {
            OperateAdDialog.Config config = new OperateAdDialog.Config();
            config.url = popIcon.jumpUrl;
            config.closeable = true;
            config.downloadPackageName = popIcon.packageName;
            // The dialog's download-finished callback is forwarded as onDownloadStarted, and its
            // dismissal as onDownloadDismissed.
            activity.showOperateAdDialog(new OperateAdDialog.DownloadFinishListener() {
                @Override
                public void onDownloadFinished() {
                    Debug.log("PromotionController", "onDownloadStart");
                    if (listener != null) {
                        listener.onDownloadStarted(popIcon.id);
                    }
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Debug.log("PromotionController", "onDismiss");
                    if (listener != null) {
                        listener.onDownloadDismissed(popIcon.id);
                    }
                }
            }, config);
            // Reported right after the dialog is requested, before either dialog callback.
            if (listener != null) {
                listener.onDownloadRequested(popIcon.id);
            }
        }
    }

    /**
     * With requireInstalled false, any non-null icon shows; with it true, the icon shows only
     * while isAppInstalled is false, e.g. when the installed version is too old.
     */
    private boolean shouldShow() {
        return popIcon != null
                && (!config.requireInstalled || !isAppInstalled());
    }

    /**
     * All three checks must pass: a package name, an installed package, and a version code at
     * least minAppVersion. Example: minAppVersion 500 with installed version 480 counts as not
     * installed, so a tap leads to the download dialog.
     */
    private boolean isAppInstalled() {
        return !TextUtils.isEmpty(popIcon.packageName)
                && AppTools.isPackageInstalled(BaseApplication.getApplication(), popIcon.packageName) > 0
                && AppTools.getPackageVersionCode(BaseApplication.getApplication(), popIcon.packageName) >= popIcon.minAppVersion;
    }

    public interface PromotionListener {
        void onPromotionLoaded(int id, boolean loaded);

        void onPromotionClicked(int id);

        void onSchemeLaunched(String packageName);

        void onDownloadRequested(int id);

        void onDownloadStarted(int id);

        void onDownloadDismissed(int id);
    }

    /**
     * Plain settings holder read directly by the controller on each show and click; no field is
     * checked.
     */
    public static class PromotionConfig {
        /**
         * PopIcon.Module
         */
        public int promotionId;
        /**
         * View id for R.id.*
         */
        public int containerId;
        /**
         * View id for R.id.*
         */
        public int buttonId;
        /**
         * button icon size
         */
        public int iconSize;
        /**
         * button icon gravity
         */
        public int gravity;
        /**
         * if true, only show this promotion if the app isn't installed.
         */
        public boolean requireInstalled;
        /**
         * if true, use circle icon
         */
        public boolean circleIcon;
    }
}
