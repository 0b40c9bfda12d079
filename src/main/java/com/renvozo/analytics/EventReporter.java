/*
 * Routes analytics events given as an event-id to event-type pair. Only type 1 is sent to
 * AnalyticsFacade, with or without a parameter map; any other type, and a null entry, are dropped.
 */
package com.renvozo.analytics;

import com.renvozo.library.analytics.AnalyticsFacade;

import java.util.AbstractMap;
import java.util.HashMap;

public class EventReporter {

    /**
     *
     * @param entry 事件id--事件类型
     */
    public static void onEvent(AbstractMap.SimpleEntry<String,Integer> entry){
        dispatchEvent(entry,null);
    }

    /**
     * 单参数的上报
     */
    public static void reportEventWithParam(AbstractMap.SimpleEntry<String,Integer> entry,String paramName,String paramValue){
        // A parameter is sent only when both name and value are non-null; otherwise the event goes
        // out with no parameters.
        if(entry==null) return;
        HashMap<String, String> map = null;
        if(paramName!=null&&paramValue!=null){
            map = new HashMap<>();
            map.put(paramName,paramValue);
        }
        dispatchEvent(entry,map);
    }

    /**
     * 多参数的上报
     */
    public static void dispatchEvent(AbstractMap.SimpleEntry<String,Integer> entry,HashMap<String,String> params){
        if(entry==null) return;
        // Type 1 with a map sends the parameters and with null sends the bare event; other types
        // fall to default and send nothing.
        switch (entry.getValue()){
            case 1:
                if(params!=null){
                    AnalyticsFacade.logLegacyEventWithParams(entry.getKey(),params);
                }else{
                    AnalyticsFacade.logLegacyEvent(entry.getKey());
                }
                break;
            default:
                break;
        }
    }
}
