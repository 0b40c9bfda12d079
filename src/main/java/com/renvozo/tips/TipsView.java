/*
 * Builds and positions a single-line text bubble inside a parent ViewGroup and controls its
 * visibility and entry animation. Builder.build adds the TextView to the parent hidden, then
 * places it through updatePosition. Placement uses translationX/Y, so the coordinates act as
 * offsets from the parent's origin. When the bubble has not been measured yet (width 0),
 * horizontal placement is deferred to a runnable posted on the view. show() then makes it visible
 * and plays the animation chosen by animType.
 */
package com.renvozo.tips;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.res.R;
import com.renvozo.tips.entity.MTTipsLocation;
import com.renvozo.tips.util.TipsLog;

/**
 *
 * 气泡提示<br/>
 * 用法：<br/>
 * <pre>
 * TipsView tipsView = new TipsView.Builder(viewGroup).setLocation(new MTTipsLocation(x, y))
 * .build(text);
 * tipsView.setVisibility(View.VISIBLE);
 * </pre>
 */
public class TipsView {
	/**
	 * 是否对靠近屏幕左右边缘的UI作矫正，
	 * 		如果所设置的x座标加上TipsView宽度后的有效显示区域超过了屏幕宽度，则对x座标进行矫正，防止显示不完整。
	 */
	private boolean clampEnabled = false;

	/**
	 * true表示使用右侧箭头背景，x座标为tips左边缘；false表示使用左侧箭头背景，x座标为tips右边缘
	 */
	private boolean alignRight = true;
	
	/**
	 * Collects placement and style options; build can be called only after the options are set,
	 * because it reads them once.
	 */
	public static class Builder {
		private boolean clamp = false;

		private boolean alignRight = true;
		/**
		 * 提示显示的位置 .<br/>
		 * 座标是在窗口中的座标。
		 */
		private MTTipsLocation location = new MTTipsLocation(0, 0);

		/** 动画类型 */
		private int animType = 0;
		
		/**
		 * Parent the bubble is added to; build also takes the TextView's Context from it.
		 */
		private ViewGroup parent;
		public Builder(ViewGroup parent) {
			this.parent = parent;
		}

		/**
		 * 针对于x座标，是否启用左右边缘的view区域矫正，默认为false，不进行矫正
		 * @param clamp 是否启用
		 * @return 自身
		 */
		public Builder setClamp(boolean clamp) {
			this.clamp = clamp;
			return this;
		}

		public Builder setAlignRight(boolean alignRight) {
			this.alignRight = alignRight;
			return this;
		}

		/**
		 * 设置tips显示的位置 .<br/>
		 * 座标是在窗口中的座标。
		 * @param location 位置，为null时保持原位置
		 * @return 自身
		 */
		public Builder setLocation(MTTipsLocation location) {
			if (location != null) {
				this.location = location; 
			}
			return this;
		}
		
		/**
		 * 设置tips动画
		 */
		public Builder setAnimType(int animType) {
			this.animType = animType;
			return this;
		}
		
		/**
		 * 开始建立
		 * @param text 提示内容
		 * @return 建立好的TipsView
		 */
		public TipsView build(String text) {
			// The options must be copied into the bubble before updatePosition runs, because that
			// method reads tipView, alignRight and clampEnabled. The view is added to the parent
			// before any width is read. It has not been laid out at this point, so the left-arrow
			// and clamped paths usually defer to a posted runnable.
			TipsView tips = new TipsView();
			TextView textView = new TextView(parent.getContext());
			textView.setText(text);
			textView.setSingleLine();
			textView.setTextColor(BaseApplication.getApplication().getResources()
					.getColor(R.color.c_fd4965));
			if(alignRight) {
				textView.setBackgroundResource(R.drawable.mttips_right);				
			} else {
				textView.setBackgroundResource(R.drawable.mttips_left);
			}
			textView.setGravity(Gravity.CENTER);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			parent.addView(textView, params);
			tips.alignRight = alignRight;
			tips.tipView = textView;
			tips.clampEnabled = this.clamp;
			// Position is applied while the bubble is still invisible, so it does not show at its
			// default place first.
			tips.updatePosition(location);
			tips.animType = this.animType;
			// 初始处于隐藏状态
			textView.setVisibility(View.INVISIBLE);

			TipsLog.debug("设置坐标 " + location.toString());
			
			return tips;
		}
	}
	
	private int animType;

	/**
	 * Instances are created only through Builder.build, which fills in tipView.
	 */
	private TipsView() {}
	
	/**
	 * Every path first makes the bubble visible and fades it in with a fill-after animation. Type
	 * 1 also schedules fade_thin 1500 ms later, which replaces the fade-in on the same view.
	 */
	private void setTipsAnimated(int animType) {
		if (tipView != null) {
			setVisibility(View.VISIBLE);
			// 动画类型为1时，淡入后再延迟播放fade_thin动画
			if (animType != 1) {
				tipView.startAnimation(AnimationUtils.loadAnimation(BaseApplication.getApplication(), R.anim.fade_in_fill_after));
			} else  {
				tipView.startAnimation(AnimationUtils.loadAnimation(BaseApplication.getApplication(), R.anim.fade_in_fill_after));
				tipView.postDelayed(AnimStartRunnable.create(this, R.anim.fade_thin), 1500);
			}
		}
	}

	/**
	 * Null until Builder.build assigns it; every public method checks for null before touching it.
	 */
	TextView tipView;

	public void setVisibility(int visibility) {
		if (tipView != null) {
			if (visibility != View.VISIBLE) {
				// Any running animation is stopped before the bubble is hidden.
				tipView.clearAnimation();
			}
			tipView.setVisibility(visibility);
		}
	}

	public void setAlpha(float alpha) {
		if (tipView != null) {
			tipView.setAlpha(alpha);
		}
	}
	
	/**
	 * 显示
	 */
	public void show() {
		setTipsAnimated(animType);
	}
	
	/**
	 * 是否可见
	 * @return true表示可见，false表示不可见 
	 */
	public boolean isShowing() {
		if (tipView == null) {
			return false;
		}
		return tipView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 更新tips显示的位置 .<br/>
	 * 座标是在窗口中的座标。
	 * @param location 位置
	 */
	public void updatePosition(MTTipsLocation location) {
		if (tipView != null) {
			// 设置Y轴座标要考虑到箭头偏移
			int bottomOffset = DensityUtil.dip2px(30.0f);
			// Example: on a device where 30 dp is 90 px, y 600 gives translationY 510.
			tipView.setTranslationY(location.getVerticalLocation() - bottomOffset);
			if (!alignRight) {
				// A width of 0 here means layout has not finished, so any calculation that needs
				// the width is posted to run later.
				if (tipView.getWidth() == 0) {
					// 宽度为0时尚未完成布局，待布局后再重新计算
					tipView.post(HorizontalOffsetRunnable.create(this, location));
				} else {
					// 左侧箭头时，tips右边缘对齐x座标
					tipView.setTranslationX(location.getHorizontalLocation() - tipView.getWidth());
				}
			} else {
				// 设置X轴座标，考虑是否矫正
				if (clampEnabled) {
					// 矫正X轴值，防止其显示不完整
					if (tipView.getWidth() == 0) {
						// 宽度为0时尚未完成布局，待布局后再重新计算
						tipView.post(ClampOffsetRunnable.create(this, location));
					} else {
						// 矫正X轴值，防止其显示不完整
						if ((location.getHorizontalLocation() + tipView.getWidth()) > DensityUtil.getScreenWidth()) {
							// When the bubble would overflow the screen on the right, it is placed
							// so that its right edge, instead of its left edge, sits at x.
							tipView.setTranslationX(location.getHorizontalLocation() - tipView.getWidth());
						} else {
							tipView.setTranslationX(location.getHorizontalLocation());
						}
					}
				} else {
					// 不矫正时X轴值直接取设置的值
					tipView.setTranslationX(location.getHorizontalLocation());
				}
			}
		}
	}
}
