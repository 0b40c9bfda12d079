/*
 * Common base for the camera activities. It tracks pause state and forwards pause and resume to
 * MobclickAgent. It registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and
 * unregisters it in onDestroy, so both calls must stay paired. Once applyImmersiveMode has run,
 * the immersive flags are applied again each time the window regains focus. Option controllers
 * subscribed through addUiListener are remembered and unsubscribed in onDestroy.
 */
package com.renvozo.app.meitucamera;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.app.meitucamera.statistics.CameraStatEvents;
import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends AbsRedirectModuleActivity
{
	private boolean recreated = false;
	
	protected boolean paused;
	
	private boolean reapplyImmersiveOnFocus = true;
	
	private boolean immersiveEnabled;
	
	private HomeKeyReceiver homeKeyReceiver;
	
	/**
	 * Option controllers this activity has subscribed to. The set holds each controller once, so
	 * onDestroy removes the listener from it once.
	 */
	protected final Set<Option> registeredListeners = new HashSet<Option>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (null != savedInstanceState)
		{
			recreated = true;
		}
		
		registerHomeKeyReceiver();
		
		CameraStatEvents.ensureInitialized();
	}
	
	/**
	 * Subscribes only when the subclass implements Option.OptionListener; otherwise the call does
	 * nothing, and so does a null controller. Returns this so calls can be chained.
	 */
	public BaseActivity addUiListener(Option controller)
	{
		if (controller != null)
		{
			if (this instanceof Option.OptionListener)
			{
				controller.addListener((Option.OptionListener) this);
				registeredListeners.add(controller);
			}
		}
		
		return this;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void applyImmersiveMode()
	{
		// On API levels below KitKat nothing changes, and immersiveEnabled stays false, so focus
		// changes never reapply the flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			immersiveEnabled = true;
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
							View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus && reapplyImmersiveOnFocus)
		{
			// applyImmersiveMode sets immersiveEnabled, so screens that never called it are left
			// alone here.
			if (immersiveEnabled)
			{
				applyImmersiveMode();
			}
		}
	}
	
	public void showToast(CharSequence text)
	{
		ToastUtils.show(this, text);
	}
	
	public void onSlideOffset(float offset)
	{
	}
	
	public void onImmersiveApplied()
	{
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		paused = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		paused = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (this instanceof Option.OptionListener)
		{
			if (registeredListeners.size() > 0)
			{
				for (Option uiController : registeredListeners)
				{
					uiController.removeListener((Option.OptionListener) this);
				}
			}
		}
		
		// Pairs with the registration in onCreate.
		unregisterReceiver(homeKeyReceiver);
	}
	
	private void registerHomeKeyReceiver()
	{
		homeKeyReceiver = new HomeKeyReceiver();
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	private class HomeKeyReceiver extends BroadcastReceiver
	{
		
		/**
		 * Logs the action and the "reason" extra; a broadcast without a reason is tolerated.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Debug.debug("BaseActivity", "HomeKeyEventBroadCastReceiver action = " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra("reason");
				Debug.debug("BaseActivity", "HomeKeyEventBroadCastReceiver reason = " + reason);
				
				if (reason != null)
				{
					if (reason.equals("homekey"))
					{
					}
					else if (reason.equals("recentapps"))
					{
					}
				}
			}
		}
	}
	
	private static long lastDismissTime;
	
	/**
	 * One timestamp shared by every activity in the process. It is updated on every call, even a
	 * repeated one. Example with intervalMS 500: calls at 1000 and 1200 give true (200 < 500), and
	 * a call at 1900 gives false (700 measured from 1200).
	 */
	public static synchronized boolean isRepeatWithin(long intervalMS)
	{
		boolean isRepeated = System.currentTimeMillis() - lastDismissTime < intervalMS;
		
		lastDismissTime = System.currentTimeMillis();
		
		return isRepeated;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
