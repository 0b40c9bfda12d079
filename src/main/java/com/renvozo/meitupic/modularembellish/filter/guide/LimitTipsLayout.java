/*
 * Shows a tips panel inflated from a layout resource that fills this view. Tapping its dismiss
 * text runs dismiss(), which notifies the registered DismissListener and then clears the
 * class-wide showing flag. Two pieces of state are static and shared by every instance: the
 * showing flag, and shownTips, which maps a filter id to an Option and is filled by setTipsShown.
 */
package com.renvozo.meitupic.modularembellish.filter.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.modularembellish.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 滤镜限免提示框
 */
public class LimitTipsLayout extends RelativeLayout {

    private static final String TAG = LimitTipsLayout.class.getSimpleName();

    private TextView tipsText;
    //是否正在显示
    private static boolean showing = false;

    private DismissListener interactionListener;

    //所有显示过限免提示框的滤镜
    public static Map<Long, Option> shownTips = new HashMap<Long, Option>();

    public LimitTipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitTipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        // Clickable, so touches that land on the panel are consumed by it instead of passing to
        // the views behind it.
        setClickable(true);
        View view = View.inflate(getContext(), R.layout.meitu_filters__limit_tips_layout, null);
        // The inflated content fills this layout in both directions.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.tipsText = (TextView) view.findViewById(R.id.tv_tips);

        final TextView iknowText = (TextView) view.findViewById(R.id.tv_i_know);
        iknowText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * The stored Option is reused only when it exists and already reports true. Otherwise a new
     * Option is created, keyed by the id's decimal string with default false, then selected true
     * and put in place of any earlier entry for that id.
     */
    public static void setTipsShown(long filterId) {
        Option option = LimitTipsLayout.shownTips.get(filterId);
        if (option != null && option.getBooleanValue()) {
            option.selectValue(true);
        } else {
            Option tmpOption = new Option<Boolean>("" + filterId, false);
            tmpOption.selectValue(true);
            LimitTipsLayout.shownTips.put(filterId, tmpOption);
        }
    }

    public static void setIsShowing(boolean isShowing) {
        LimitTipsLayout.showing = isShowing;
    }

    /**
     * The listener runs first and the static flag is cleared afterwards; with no listener set, the
     * flag is still cleared.
     */
    public void dismiss() {
        Debug.log(TAG, "onClick");
        if (interactionListener != null) {
            interactionListener.onDismiss();
        }
        LimitTipsLayout.setIsShowing(false);
    }

    public void setInteractionListener(DismissListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * 监听点击事件
     */
    public interface DismissListener {
        public void onDismiss();
    }
}
