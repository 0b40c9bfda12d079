/*
 * Builds and starts one process-wide DelegatingFastdns and keeps it in a static field. init moves
 * itself onto the DnsWorker thread when called from the main thread, then runs create and
 * buildInstance. create merges the caller's test flag with overrides from DnsConfig and sets up a
 * DefaultDnsStrategy; buildInstance feeds that strategy into a FastdnsFactory.Builder, lets the
 * Callback adjust it, then builds and publishes the instance. startAndNotify starts the published
 * instance and hands its status to the callback. When the strategy reports fastdns disabled,
 * nothing is published and the callback gets an empty Status.
 */
package com.renvozo.dns;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsFactory;
import com.renvozo.fastdns.log.LogListener;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.CollectionUtils;

import java.util.Set;

/**
 * 号池管理器
 */
public class DnsManager {

    /**
     * Checked together with instance at the top of init. When fastdns is disabled, instance stays
     * null, so a later init runs the whole setup again.
     */
    private static volatile boolean initInProgress = false;

    private static volatile DelegatingFastdns instance = null;

    public static DelegatingFastdns getInstance() {
        return DnsManager.instance;
    }

    public static DelegatingFastdns setInstance(DelegatingFastdns instance) {
        DnsManager.instance = instance;
        return DnsManager.instance;
    }

    public static synchronized void init(final Context context , final String platformId,boolean testMode, final Callback callback){
        if(instance!=null||initInProgress){
            Logger.warn("Is initialized or in progress!!");
            return;
        }
        // On the main thread the call is reposted to the DnsWorker thread with zero delay and
        // returns at once, so the build and startWork run off the main thread. The reposted call
        // checks the guards above again.
        if(Looper.getMainLooper() == Looper.myLooper()){
            //处于主线程
            DnsWorker.instance.postDelayed(new Runnable() {
                @Override
                public void run() {
                    init(context , platformId,testMode, callback);
                }
            },0L);
            return;
        }
        initInProgress=true;
        create(context , platformId,testMode, callback);
        startAndNotify(callback);
        initInProgress=false;
    }

    /**
     * Only the level number passed to Logger differs: 3 when enabled and 7 otherwise. The listener
     * is passed to setListener even when it is null.
     */
    public static void configureLogging(boolean enabled,LogListener logListener){
        final int logLevel;
        if(enabled) {
            logLevel= 3;
        }else{
            logLevel= 7;
        }
        Logger.setLevel(logLevel);
        Logger.setListener(logListener);
    }

    public interface Callback{
        void onOptions(FastdnsFactory.Builder options);
        void onStatus(Fastdns.Status status);
    }

    public static void startAndNotify(Callback callback){
        if(instance != null){
            Fastdns.Status st = instance.startWork();
            Logger.info(st);
            if(callback!=null){
                callback.onStatus(st);
            }
        }else{
            Logger.warn("Fastdns obj is null!!!!,Please call init at first!!!!");
        }

    }

    /**
     * Trims each entry, joins them with '|' and drops the trailing separator. For example, {"
     * a.com", "b.com"} gives "a.com|b.com" in the set's iteration order, and a null or empty set
     * gives "".
     */
    private static String joinHosts(Set<String> preInitHosts){
        StringBuilder builder =  new StringBuilder();
        if(preInitHosts!=null&&!preInitHosts.isEmpty()){
            for(String s : preInitHosts){
                builder.append(s.trim()+"|");
            }
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }

    public static DelegatingFastdns create(final Context context , final String platformId,boolean isTest, Callback callback) {
        DelegatingFastdns instance=null;
        if (context != null) {

            //配置日志
            if(DnsConfig.isOpenDebug()){
                //开启日志
                configureLogging(true,null);
            }

            // The config file switch can only turn test mode on, never off.
            if(!isTest && DnsConfig.isOpenTest()){
                isTest=true;
                //开启测试模式
            }
            final Context appContext = context.getApplicationContext();
            final DnsStrategy strategy = new DefaultDnsStrategy(appContext , platformId);

            //加载指定的号池配置
            final String jsonText= DnsConfig.getTestJson();

            // A non-empty testJson from the config file takes precedence: the strategy loads it
            // and setTestMode is not called, so after this point isTest only appears in the log
            // line below.
            if(!TextUtils.isEmpty(jsonText)){
                Logger.debug("Read json from disk!! %s",new Object[]{jsonText});
                //选中测试文件 从文件中读取
                strategy.loadJsonConfig(jsonText);
            }else{
                // 设置当前模式
                strategy.setTestMode(isTest);
            }
            Logger.debug("Strategy init finished... isTest[%s]",new Object[]{String.valueOf(isTest)});
            //构建fastdns 对象
            instance = buildInstance(context,strategy,callback);
        }
        return instance;
    }

    private static DelegatingFastdns buildInstance(Context context, DnsStrategy strategy, Callback callback) {
        final boolean fastdnsEnabled = strategy.isFastdnsEnabled();
        DelegatingFastdns instance =null;
        if(!fastdnsEnabled){
            if(callback!=null){
                callback.onStatus(new Fastdns.Status());
            }
            Logger.info("MTFastdns not enabled!");
        }else{
            FastdnsFactory.Builder makingOptions = new FastdnsFactory.Builder(context);
            makingOptions.setDnsServices(strategy.getDnsServices())
                    .setHijackHosts(joinHosts(strategy.getHijackDomains()))
                    .setBlockedHosts(joinHosts(strategy.getBlockedDomains()))
                    .setFastdnsEnabled(fastdnsEnabled)
                    .setOnlyLocalDns(false)
                    .setCacheEnabled(strategy.isCacheEnabled())
                    .setAutoStart(fastdnsEnabled);

            if(callback!=null){
                callback.onOptions(makingOptions);
            }
            // The config file's debug flag applies only when the callback left debug logging off,
            // so a callback that turns it on is not overridden.
            if(!makingOptions.getOptions().debugLoggingEnable){
                makingOptions.setDebugLoggingEnabled(DnsConfig.isOpenDebug());
            }
            instance = new DelegatingFastdns(context,makingOptions.build(),strategy);
            final Set<String> preInitHosts = strategy.getPreInitHosts();
            // Pre-init hosts go to the built delegate before setInstance publishes the instance.
            if(!CollectionUtils.isCollectionEmpty(preInitHosts)){
                instance.preInitHosts(preInitHosts.toArray(new String[preInitHosts.size()]));
            }
            setInstance(instance);
        }
        return instance;
    }


}
