/*
 * Routes the host app's calls into the community feature through class names resolved at run time:
 * event bus setup, emoji key handling, feed publishing, statistics, home page and tips UI,
 * magazine data and the upload service. The host references none of those classes at compile time,
 * apart from the parameter and return types it imports. Each method loads its class, looks up a
 * public method by exact signature, invokes it with a null receiver and casts the result if one is
 * expected. On any Exception it returns false or null, or does nothing; no state is held between
 * calls.
 */
package com.renvozo.meitupic.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.renvozo.library.uxkit.widget.UnreadTextView;
import com.renvozo.meitupic.community.bean.TipsBean;
import com.renvozo.meitupic.framework.navigation.PageController;
import com.renvozo.mtcommunity.PublishCallback;
import com.renvozo.mtcommunity.PublishFragmentCallback;
import com.renvozo.mtxx.BaseFragment;
import com.renvozo.app.meitucamera.widget.KeyBoardRelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

// Calls into the community module through reflection; failures are ignored.
public class CommunityBridge {
    /**
     * A no-argument static call; if the community classes are not packaged, ClassNotFoundException
     * is caught and nothing happens.
     */
    public static void installDefaultEventBus() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.api.CommunityApi");
            Method method=clazz.getMethod("installDefaultEventBus");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Returns true only when the target returns Boolean true; a missing module, a thrown exception
     * or a null result all yield false.
     */
    public static boolean handleEmojiEditText(Activity activity, KeyEvent keyEvent) {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.api.CommunityApi");
            Method method=clazz.getMethod("handleEmojiEditText",Activity.class, KeyEvent.class);
            method.setAccessible(true);
            Object object=method.invoke(null,activity,keyEvent);
            res=(boolean)object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Passes eighteen arguments positionally to publishFeedBean. The Class array and the argument
     * list must keep the same order and types: swapped types make the lookup fail silently, while
     * swapped neighbours of the same type silently reach the wrong parameters.
     */
    public static void publishFeed(int i, Activity activity, String str, boolean z, int i2, String str2, String str3, String str4, String str5, long j, long j2, String str6, long j3, String str7, String str8, int i3, String str9, PublishCallback publishCallback) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.api.CommunityApi");
            // Primitive classes such as int.class and long.class are required here; invoke unwraps
            // the boxed arguments to match them.
            Method method=clazz.getMethod("publishFeedBean",int.class,Activity.class, String.class,boolean.class,int.class,String.class, String.class,String.class, String.class,long.class,long.class, String.class,long.class,String.class, String.class,int.class, String.class,PublishCallback.class);
            method.setAccessible(true);
            // Failures give the caller no return value or exception, so it learns of them only
            // through publishCallback, if at all.
            method.invoke(null,i,activity,str,z,i2,str2,str3,str4,str5,j,j2,str6,j3,str7,str8,i3,str9,publishCallback);
        }catch (Exception e){

        }
    }

    public static void refreshPublishPermission() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.api.CommunityApi");
            Method method=clazz.getMethod("refreshPublishPermissionIfNeed");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Reports false both when isCommunityExist returns false and when the class cannot be loaded,
     * so an absent module reads the same as a negative answer.
     */
    public static boolean isCommunityExist() {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.api.CommunityApi");
            Method method=clazz.getMethod("isCommunityExist");
            method.setAccessible(true);
            Object object=method.invoke(null);
            res=(boolean)object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Targets ConnectStateReceiver rather than CommunityApi; each class name is resolved
     * separately and can fail independently of the others.
     */
    public static void initConnectStateReceiver() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.network.ConnectStateReceiver");
            Method method=clazz.getMethod("initConnectStateReceiver");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * The statistics calls below all resolve CommunityStaticsticsHelper; the class and method
     * strings, such as visityCommunityOnPush, must match the declared names exactly or the report
     * is silently skipped.
     */
    public static void visitCommunityOnPush(String url) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("visityCommunityOnPush",String.class);
            method.setAccessible(true);
            method.invoke(null,url);
        }catch (Exception e){

        }
    }

    public static void visitCommunityOnHomeIcon(String scheme) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("visityCommunityOnHomeIcon",String.class);
            method.setAccessible(true);
            method.invoke(null,scheme);
        }catch (Exception e){

        }
    }

    /**
     * The materialId is boxed to Integer for invoke and unboxed to match int.class, so the target
     * must declare a primitive int parameter.
     */
    public static void reportHomeGridExpose(int materialId) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("reportHomeGridExpose",int.class);
            method.setAccessible(true);
            method.invoke(null,materialId);
        }catch (Exception e){

        }
    }

    public static void reportHomeGridClick(int materialId) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("reportHomeGridClick",int.class);
            method.setAccessible(true);
            method.invoke(null,materialId);
        }catch (Exception e){

        }
    }

    public static void reportBackgroundWallExpose(int bgId) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("reportBackgroundWallExpose",int.class);
            method.setAccessible(true);
            method.invoke(null,bgId);
        }catch (Exception e){

        }
    }

    public static void reportBackgroundWallClick(int bgId) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.statistics.CommunityStaticsticsHelper");
            Method method=clazz.getMethod("reportBackgroundWallClick",int.class);
            method.setAccessible(true);
            method.invoke(null,bgId);
        }catch (Exception e){

        }
    }

    /**
     * Returns the boolean from checkAndShowInviteCodeDialogIfNeed, or false on any failure; the
     * lookup matches only a target declared with the support-library FragmentManager class.
     */
    public static boolean checkInviteCodeDialog(FragmentManager fragmentManager) {
        boolean shown=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.utils.AccountsUtils");
            Method method=clazz.getMethod("checkAndShowInviteCodeDialogIfNeed", FragmentManager.class);
            method.setAccessible(true);
            Object obj=method.invoke(null,fragmentManager);
            shown=(boolean)obj;
        }catch (Exception e){

        }
        return shown;
    }

    public static void initCommonConfigSwitch() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.common.utils.CommonConfigUtil");
            Method method=clazz.getMethod("initSwitch");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    public static void clearDetailGuildData() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.detail.DetailGuideManager");
            Method method=clazz.getMethod("clearDetailGuildDataInUpdate");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Returns the object from newCommunityHomePageInstance as a PageController, or null when the
     * module is missing or the object is some other type, because ClassCastException is caught
     * too.
     */
    public static PageController newCommunityHomePage() {
        PageController pageController=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.CommunityHomePage");
            Method method=clazz.getMethod("newCommunityHomePageInstance");
            method.setAccessible(true);
            Object object=method.invoke(null);
            pageController=(PageController) object;
        }catch (Exception e){

        }
        return pageController;
    }

    /**
     * Callers receive null rather than an exception when the entrance fragment cannot be created
     * or is not a support Fragment.
     */
    public static Fragment newCommunityEntryFragment() {
        Fragment fragment=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.fragment.SharePageCommunityEntranceFragment");
            Method method=clazz.getMethod("newCommunityEntryFragmentInstance");
            method.setAccessible(true);
            Object object=method.invoke(null);
            fragment=(Fragment) object;
        }catch (Exception e){

        }
        return fragment;
    }

    public static void refreshHotData() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.fragment.SharePageCommunityEntranceFragment");
            Method method=clazz.getMethod("refreshHotData");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }


    /**
     * Tips count as not needed whenever the helper cannot be reached or its call fails.
     */
    public static boolean isNeedShowTips() {
        boolean res=false;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.tips.CommunityHomeMainTipsHelper");
            Method method=clazz.getMethod("isNeedShowTips");
            method.setAccessible(true);
            Object object=method.invoke(null);
            res=(boolean) object;
        }catch (Exception e){

        }
        return res;
    }

    /**
     * Hands the view to CommunityHomeMainTipsHelper; this class keeps no reference of its own.
     */
    public static void setUnreadTextView(UnreadTextView unreadTextView) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.tips.CommunityHomeMainTipsHelper");
            Method method=clazz.getMethod("setUnreadTextView",UnreadTextView.class);
            method.setAccessible(true);
            method.invoke(null,unreadTextView);
        }catch (Exception e){

        }
    }

    /**
     * Returns the Dialog from showCommunityHomeMainTips, or null on failure; a null returned by
     * the target looks the same as a failure.
     */
    public static Dialog showCommunityHomeMainTips(Activity activity) {
        Dialog dialog=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.tips.CommunityHomeMainTipsHelper");
            Method method=clazz.getMethod("showCommunityHomeMainTips",Activity.class);
            method.setAccessible(true);
            Object object=method.invoke(null,activity);
            dialog=(Dialog) object;
        }catch (Exception e){

        }
        return dialog;
    }

    /**
     * The target must declare its parameter as exactly BaseFragment, because getMethod matches
     * parameter classes exactly, not by subtype.
     */
    public static void reactToMainActivity(BaseFragment baseFragment) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.tips.CommunityHomeTipsManager");
            Method method=clazz.getMethod("reactToMainActivity",BaseFragment.class);
            method.setAccessible(true);
            method.invoke(null,baseFragment);
        }catch (Exception e){

        }
    }

    /**
     * Queries TipsManager for the given showPlace and returns its TipsBean, or null when the
     * lookup, the call or the cast fails.
     */
    public static TipsBean queryNeedShowTipsBean(int showPlace) {
        TipsBean tipsBean=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.homepager.tips.TipsManager");
            Method method=clazz.getMethod("queryNeedShowTipsBean",int.class);
            method.setAccessible(true);
            Object object=method.invoke(null,showPlace);
            tipsBean=(TipsBean) object;
        }catch (Exception e){

        }
        return tipsBean;
    }

    public static void clearRecommendMagazinesData() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.magazine.recommend.RecommendMagazinesManager");
            Method method=clazz.getMethod("clearRecommendMagazinesData");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Fifteen positional arguments with a raw HashMap.class parameter: a target declared with Map
     * instead of HashMap would not match, and the activity would silently not start.
     */
    public static void startPublishActivity(Activity activity, HashMap<String, String> hashMap, int i, boolean z, int i2, String str, String str2, String str3, String str4, long j, long j2, String str5, long j3, String str6, int i3) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.publish.CommunityPublishActivity");
            Method method=clazz.getMethod("startPublishActivity",Activity.class, HashMap.class,int.class,boolean.class,int.class, String.class,String.class, String.class,String.class,long.class,long.class, String.class,long.class,String.class,int.class);
            method.setAccessible(true);
            method.invoke(null,activity,hashMap,i,z,i2, str,str2, str3,str4,j,j2, str5,j3,str6,i3);
        }catch (Exception e){

        }
    }

    /**
     * The target must declare latitude and longitude as primitive doubles to match double.class;
     * returns null if the fragment cannot be built or is not a support Fragment.
     */
    public static Fragment newPublishFragment(PublishFragmentCallback fragmentCallback, Bitmap bitmap, KeyBoardRelativeLayout keyboardRelativeLayout, boolean z, double latitude, double longitude) {
        Fragment fragment=null;
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.publish.CommunityPublishFragment");
            Method method=clazz.getMethod("newPublishFragmentInstance",PublishFragmentCallback.class,Bitmap.class,KeyBoardRelativeLayout.class,boolean.class,double.class, double.class);
            method.setAccessible(true);
            Object object=method.invoke(null,fragmentCallback,bitmap,keyboardRelativeLayout,z,latitude,longitude);
            fragment=(Fragment) object;
        }catch (Exception e){

        }
        return fragment;
    }

    public static void syncDeleteAllSuccessFeeds() {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.publish.controller.PublishDataController");
            Method method=clazz.getMethod("syncDelAllSuccessCreateFeedBean");
            method.setAccessible(true);
            method.invoke(null);
        }catch (Exception e){

        }
    }

    /**
     * Passes the Context to startServiceForCheckStatus on UploadFeedService.
     */
    public static void startFeedStatusService(Context context) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.publish.upload.UploadFeedService");
            Method method=clazz.getMethod("startServiceForCheckStatus",Context.class);
            method.setAccessible(true);
            method.invoke(null,context);
        }catch (Exception e){

        }
    }

    /**
     * Invokes startServiceForStop on the same UploadFeedService class that startFeedStatusService
     * uses.
     */
    public static void stopFeedService(Context context) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.publish.upload.UploadFeedService");
            Method method=clazz.getMethod("startServiceForStop",Context.class);
            method.setAccessible(true);
            method.invoke(null,context);
        }catch (Exception e){

        }
    }

    /**
     * The uid is forwarded unchanged; if UserHelper is missing, no activity starts and no error
     * reaches the caller.
     */
    public static void startUserMainActivity(Activity activity, long uid) {
        try {
            Class<?> clazz=Class.forName("com.renvozo.mtcommunity.usermain.UserHelper");
            Method method=clazz.getMethod("startUserMainActivity",Activity.class,long.class);
            method.setAccessible(true);
            method.invoke(null,activity,uid);
        }catch (Exception e){

        }
    }

}
