/*
 * A fragment base that runs a one-time view setup on start and detaches itself from option objects
 * on destroy. addListener registers the fragment with an Option only when the fragment implements
 * Option.OptionListener, and stores that Option so onDestroy can call removeListener on each one.
 * The viewInitialized flag is cleared in onDestroyView, so a recreated view is set up again on the
 * next onStart.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.preference.Option;
import com.renvozo.library.util.ui.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class CameraBaseFragment extends Fragment {
	@SuppressWarnings("unused")
	private static final String TAG = CameraBaseFragment.class.getSimpleName();
	
	/**
	 * onStart runs on every start, so this flag keeps initView to a single pass per created
	 * view.
	 */
	protected boolean viewInitialized=false;
	
	protected Set<Option> listeners = new HashSet<Option>();
	@Override
	public void onStart() {	
		super.onStart();
		initView();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewInitialized = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		//remove self from listeners
		if(this instanceof Option.OptionListener && listeners.size()>0) {
			for(Option op : listeners) {
				op.removeListener((Option.OptionListener)this);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * A null op, or a fragment that is not an OptionListener, is ignored. Because listeners is a
	 * HashSet, adding the same Option twice stores it once. Returns this so calls can be chained.
	 */
	public CameraBaseFragment addListener(Option op) {
		if(op!=null && this instanceof Option.OptionListener) {
			op.addListener((Option.OptionListener)this);
			listeners.add(op);
		}
		return this;
	}
	
	/**
	 * 初始化View<p/>
	 * 默认在{@link CameraBaseFragment#onStart()}调用一次
	 */
	private void initView(){
		if (viewInitialized) return;
		viewInitialized = true;
		ViewGroup vg = (ViewGroup)getView();
		ViewUtils.initViewGroup(vg,false);
	}
	
	/**
	 * Returns null when the fragment is detached, when the activity is finishing, or, on API 17
	 * and up where isDestroyed exists, when it is destroyed. Callers must check for null.
	 */
	protected Activity getSafeActivity() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || 
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
			return null;
		}
		return activity;
	}
}
