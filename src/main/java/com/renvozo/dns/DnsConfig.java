/*
 * Reads optional switches for the DNS setup from a Java properties file named mt_dns_config in the
 * application's external files directory. Each public getter rereads and reparses the whole file
 * on every call, so nothing is cached and edits show up on the next call. Any failure falls back
 * to false or an empty string, whether the file or key is missing, the value is empty or an
 * exception is thrown.
 */
package com.renvozo.dns;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 号池配置信息
 */
public class DnsConfig {

    public static boolean isOpenDebug() {
        boolean ret =false;
        try{
            final String value = readProperty("openDebug");
            if(value==null||value.isEmpty()){
                // Throwing here only routes empty values to the catch below and leaves ret at
                // false. Boolean.valueOf then maps only a case-insensitive "true" to true, so
                // "yes" or "1" also read as false.
                throw new IllegalArgumentException("value is null or empty!");
            }
            ret=Boolean.valueOf(value);
        }catch (Throwable e){

        }
        return ret;
    }

    public static boolean isOpenHijack(){
        boolean ret =false;
        try{
            final String value = readProperty("openHijack");
            if(value==null||value.isEmpty()){
                throw new IllegalArgumentException("value is null or empty!");
            }
            ret=Boolean.valueOf(value);
        }catch (Throwable e){

        }
        return ret;
    }

    public static boolean isOpenTest(){
        boolean ret =false;
        try{
            final String value = readProperty("openTest");
            if(value==null||value.isEmpty()){
                throw new IllegalArgumentException("value is null or empty!");
            }
            ret=Boolean.valueOf(value);
        }catch (Throwable e){

        }
        return ret;
    }


    public static String getTestJson(){
        // The fallback is an empty string, not null, and DnsManager.create tests it with
        // TextUtils.isEmpty.
        String ret ="";
        try{
            final String value = readProperty("testJson");
            if(value==null||value.isEmpty()){
                throw new IllegalArgumentException("value is null or empty!");
            }
            ret=value;
        }catch (Throwable e){

        }
        return ret;
    }

    private static String readProperty(String key){
        String value=null;
        File configFile = getConfigFile();
        if(configFile!=null){
            FileInputStream in =null;
            try {
                in = new FileInputStream(configFile);
                Properties p = new Properties();
                p.load(in);
                // Yields null for an absent key, which the callers treat like an empty value.
                value=p.getProperty(key);
            } catch (Throwable e) {

            }finally {
                if(in!=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return value;
    }

    private static File getConfigFile(){
        File file = null;
        String filesDir = StorageUtils.getExternalFilesDirPath(BaseApplication.getApplication());
        file = new File(filesDir, "mt_dns_config");
        // Returning null for a missing file lets readProperty skip opening a stream and return
        // null at once.
        if(!file.exists()){
            file=null;
        }
        return file;

    }

}
