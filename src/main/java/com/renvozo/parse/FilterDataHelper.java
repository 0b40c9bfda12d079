/*
 * Turns a filter config path and a base path into a FilterData by stripping every assets/ from
 * both, passing them with a screen size to the native parser and wrapping the returned handle; the
 * short overload uses a size of 0 by 0.
 */
package com.renvozo.parse;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class FilterDataHelper {
    /**
     * 解析配置文件封装成方便使用的类
     *
     * @param filterConfig    滤镜配置文件
     * @return                返回封装好的类
     */
    public static FilterData parserFilterData(String filterConfig, String basePath) {
        return parserFilterData(filterConfig, basePath, 0,0);
    }
    public static FilterData parserFilterData(String filterConfig, String basePath,int sWidth ,int sHeight) {
        // replaceAll removes each occurrence, e.g. assets/filters/a/ becomes filters/a/; null or
        // empty strings skip this and reach native unchanged.
        if(!TextUtils.isEmpty(basePath))
        basePath = basePath.replaceAll("assets/","");
        if(!TextUtils.isEmpty(filterConfig))
        filterConfig=filterConfig.replaceAll("assets/","");
        long nativeFilterData = nParserFilterData(filterConfig,basePath,sWidth,sHeight);
        return new FilterData(nativeFilterData);
    }

    private native static long nParserFilterData(String filterConfig,String basePath,int screenWidth ,int screenHeight);

}
