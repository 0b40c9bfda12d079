/*
 * Binds one randomly chosen pop-up icon to an ImageView on a given page, fades and slides it in
 * once the image loads, and handles taps. A tap is reported, offered to an optional
 * ClickInterceptor, then sorted by PopIconManager.dispatchIconScheme: special schemes open the
 * link at once, normal ones first ask whether to save the photo. Answering yes runs the pending
 * action on a thread pool behind a loading dialog and opens the link afterwards on the main
 * thread; answering no opens it directly. pageType decides both which module's icons are picked
 * and which analytics events are sent. The listener reads the pending action and interceptor at
 * click time, so they can be set any time before a tap.
 */
package com.renvozo.meitupic.framework.popicon;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.analytics.EventReporter;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.widget.LoadingDialog;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.resources.R;
import com.mt.apptools.AppTools;

import java.lang.ref.WeakReference;

/**
 * 弹窗图标View
 */
public class PopIconView {
    private Activity activity;
    private ImageView iconView;
    private int pageType;
    private PopIcon icon;
    /**
     * Starts true and no code here changes it, so normal schemes go through the save question.
     */
    private boolean needsSave = true;
    /**
     * Work run in the background when the user chooses to save; if it is null, choosing yes only
     * opens the link after the dialog.
     */
    private Runnable pendingAction;
    private ClickInterceptor interceptor;
    private SavePhotoTask saveTask;

    /**
     * Runs the first of two Runnables on a worker thread, then the second on the main thread, with
     * a non-cancelable loading dialog shown in between. The activity is held weakly, so the task
     * does not keep a finished activity alive.
     */
    public static final class SavePhotoTask extends AsyncTask<Runnable, Void, Runnable> {
        private LoadingDialog progressDialog;
        private WeakReference<Activity> activityRef;

        public SavePhotoTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // If the activity is already gone, no dialog is created and the task still runs
            // without one.
            if (progressDialog == null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    progressDialog = new LoadingDialog(activity);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Runnable doInBackground(Runnable... actions) {
            // Callers must pass the save work first and the follow-up second; with fewer than two
            // arguments the array access throws here.
            actions[0].run();
            return actions[1];
        }

        @Override
        protected void onPostExecute(Runnable action) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The returned follow-up must be non-null; in this class it is always the routing
            // Runnable built in onClick.
            action.run();
        }
    }

    public PopIconView(Activity activity, ImageView view, int pageType) {
        this.activity = activity;
        this.iconView = view;
        this.pageType = pageType;
    }

    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }

    /**
     * Direction 1 slides the icon in from the left of its resting spot and 2 from the right; any
     * other value just shows it. With no icon for this pageType the view gets no listener and
     * stays as it was.
     */
    public void bindIcon(final int direction) {
        this.icon = PopIconManager.getRandomIconByModule(this.pageType);
        if (this.icon == null) {
            return;
        }
        this.iconView.setOnClickListener(mOnClickListener);
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone; loading
        // into a dead activity is skipped.
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            ImageLoader.with(iconView.getContext())
                    .load(this.icon.iconUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The view becomes visible only once the image is ready, so a failed
                            // load leaves its visibility unchanged.
                            animateIcon(iconView, 0.0f, 1.0f, direction);
                            iconView.setVisibility(View.VISIBLE);
                            // Returning false lets the loader still place the drawable into
                            // iconView.
                            return false;
                        }
                    })
                    .into(iconView);

            // Exposure is counted when loading starts, not when the image appears, so a failed
            // load is still reported.
            reportExposure();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (icon != null) {
                // The click is reported before the interceptor runs, so intercepted taps are still
                // counted.
                reportClick();
                if (interceptor != null && interceptor.intercept(icon)) {
                    return;
                }

                PopIconManager.dispatchIconScheme(icon, new PopIconManager.SchemeCallback() {
                    @Override
                    public void onNormalScheme(final PopIcon icon) {
                        if (needsSave) {
                            // Save work comes first and the link second, the order SavePhotoTask
                            // expects.
                            showSaveDialog(new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingAction != null) {
                                        pendingAction.run();
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    WebUrlRouter.routeUrlDefault(activity, icon.scheme);
                                }
                            });
                        } else {
                            // With saving turned off, a normal scheme is routed exactly like a
                            // special one.
                            onSpecialScheme(icon);
                        }
                    }

                    @Override
                    public void onSpecialScheme(PopIcon icon) {
                        WebUrlRouter.routeUrlDefault(activity, icon.scheme);
                    }
                });
            }
        }
    };

    private void reportExposure() {
        if (icon == null) {
            return;
        }
        // Only page types 1 to 5 send an exposure event: 1 and 2 share one event name with
        // different labels, and 3 to 5 each have their own.
        switch (pageType) {
            case 1:
                EventReporter.reportEventWithParam(AnalyticsEvents.bannerShow, "美化主页面", String.valueOf(icon.id));
                break;
            case 2:
                EventReporter.reportEventWithParam(AnalyticsEvents.bannerShow, "美容主页面", String.valueOf(icon.id));
                break;
            case 3:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfRetouchshow, "icon ID", String.valueOf(icon.id));
                break;
            case 4:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfToneshow, "icon ID", String.valueOf(icon.id));
                break;
            case 5:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfPuzzleshow, "icon ID", String.valueOf(icon.id));
                break;
            default:
                break;
        }
    }

    private void reportClick() {
        if (icon == null) {
            return;
        }
        // Mirrors reportExposure with the matching click events for the same page types.
        switch (pageType) {
            case 1:
                EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "美化主页面", String.valueOf(icon.id));
                break;
            case 2:
                EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "美容主页面", String.valueOf(icon.id));
                break;
            case 3:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfRetouchclick, "icon ID", String.valueOf(icon.id));
                break;
            case 4:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfToneclick, "icon ID", String.valueOf(icon.id));
                break;
            case 5:
                EventReporter.reportEventWithParam(AnalyticsEvents.adselfPuzzleclick, "icon ID", String.valueOf(icon.id));
                break;
            default:
                break;
        }
    }

    private void animateIcon(final View view, float start, float end, int direction) {
        // The slide distance is 64dp converted to pixels for this screen, for example 192 px at
        // density 3.
        float translateX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
        switch (direction) {
            // Direction 1 negates the distance and falls through into case 2, so both directions
            // share one animation and differ only in side.
            case 1:
                translateX = -translateX;
            case 2:
                final float distance = translateX;
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
                valueAnimator.setDuration(2000);
                valueAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Translation runs from 1.1 × distance at alpha 0 down to 0.1 × distance
                        // at alpha 1, so with 64dp the icon rests 6.4dp off its laid-out position,
                        // on the side it came from.
                        float value = (float) animation.getAnimatedValue();
                        view.setAlpha(value);
                        //平移 0.1f偏移量
                        view.setTranslationX(distance * (1.1f - value));
                    }
                });
                valueAnimator.start();
                break;
            default:
                break;
        }
    }

    /**
     * Yes saves through SavePhotoTask and then opens the link, no opens the link straight away,
     * and dismissing the dialog only records the choice.
     */
    private void showSaveDialog(final Runnable positiveAction, final Runnable negativeAction) {
        AppTools.showCancelableDialog(activity, null,
                activity.getString(R.string.question_need_to_save_photo),
                activity.getString(R.string.option_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes is reported as true; each yes starts a new task and stores it in
                        // saveTask.
                        reportSaveChoice(true);
                        saveTask = new SavePhotoTask(activity);
                        saveTask.executeOnExecutor(ThreadPool.getInstance(), positiveAction, negativeAction);
                    }
                }, activity.getString(R.string.option_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportSaveChoice(false);
                        if (negativeAction != null) {
                            negativeAction.run();
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling neither saves nor routes, so the current page stays open.
                        reportSaveChoice(false);
                    }
                }, false);
    }

    private void reportSaveChoice(boolean give_up) {
        // Only page types 1 and 2 report this choice, each under its own event.
        switch (pageType) {
            case 1:
                if (give_up) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "放弃");
                } else {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mhBackwindows, "放弃询问框", "不放弃");
                }
                break;
            case 2:
                if (give_up) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mrBackwindows, "放弃询问框", "放弃");
                } else {
                    EventReporter.reportEventWithParam(AnalyticsEvents.mrBackwindows, "放弃询问框", "不放弃");
                }
                break;
            default:
                break;
        }
    }

    public void setInterceptor(ClickInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Lets the host claim a tap before scheme dispatch; returning true stops all further handling,
     * although the click has already been reported.
     */
    public interface ClickInterceptor {
        /**
         * 点击拦截
         *
         * @param icon 点击的图标
         * @return true: 拦截不再处理；false：继续向下处理
         */
        boolean intercept(PopIcon icon);
    }
}
