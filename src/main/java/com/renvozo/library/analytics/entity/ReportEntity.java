/*
 * Holds one report row, made of app and device identity fields plus either event data or the
 * outcome of a request, as selected by type. toJson writes the shared fields into one JSON object
 * and then adds a nested event object or the request fields. equals and hashCode compare every
 * field except id, and toString prints the same set of fields for logging.
 */
package com.renvozo.library.analytics.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * «Report» info entity
 */
public class ReportEntity {
    /**
     * Left out of toJson, equals, hashCode and toString, so two rows that differ only in id are
     * equal.
     */
    public long id;

    public String appKey;
    public String sdkVersion;
    public String appVersion;
    public String network;
    public String carrier;
    public String deviceModel;

    public String language;
    public String channel;

    public String imei;
    public String androidId;
    public String iccid;

    public String macAddr;

    /**
     * These request-outcome fields, through isConnect, are serialized only when type is 1.
     */
    public int httpCode;
    public String respCode;
    public int errorCode;

    public double elapseTime;
    public int isConnect;

    //Event data.
    public int type;

    /**
     * The fields from eventId to params are serialized only when type is 2.
     */
    public String eventId;
    public double time;
    /**
     * When type is 2, this must hold JSON object text, because toJson parses it with new
     * JSONObject and throws JSONException on anything else.
     */
    public String params;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // JSONObject.put with a null value removes the key, so null string fields are left out of
        // the output instead of being written as null.
        json.put("app_key", appKey);
        json.put("sdk_version", sdkVersion);
        json.put("app_version", appVersion);
        json.put("network", network);
        json.put("carrier", carrier);
        json.put("device_model", deviceModel);

        json.put("language", language);
        json.put("channel", channel);

        json.put("imei", imei);
        json.put("android_id", androidId);
        json.put("iccid", iccid);

        json.put("mac_addr", macAddr);

        json.put("type", type);

        // type 2: event data, type 1: request report data
        if (type == 2) {
            // Example: with type 2, eventId "open", time 1.5 and params {"k":"v"}, the output
            // gains an event member {"event_id":"open","time":1.5,"params":{"k":"v"}}.
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", eventId);
            // put with a double throws JSONException for NaN or infinite values; elapse_time below
            // has the same rule.
            eventJson.put("time", time);
            eventJson.put("params", new JSONObject(params));
            json.put("event", eventJson);
        } else if (type == 1) {
            json.put("http_code", httpCode);
            json.put("resp_code", respCode);
            json.put("elapse_time", elapseTime);
            json.put("is_connect", isConnect);
            json.put("error_code", errorCode);
        }

        // For any type other than 1 or 2, such as 0, the object carries only the shared keys and
        // type.
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ReportEntity.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ReportEntity that = (ReportEntity) o;

        // Primitives are compared first. Doubles go through Double.compare, so NaN equals NaN
        // while 0.0 and -0.0 differ, which matches doubleToLongBits in hashCode. Each string uses
        // a null-safe test in which two nulls match.
        return httpCode == that.httpCode &&
                errorCode == that.errorCode &&
                Double.compare(that.elapseTime, elapseTime) == 0 &&
                isConnect == that.isConnect &&
                type == that.type &&
                Double.compare(that.time, time) == 0 &&
                (appKey != null ? appKey.equals(that.appKey) : that.appKey == null) &&
                (sdkVersion != null ? sdkVersion.equals(that.sdkVersion) : that.sdkVersion == null) &&
                (appVersion != null ? appVersion.equals(that.appVersion) : that.appVersion == null) &&
                (network != null ? network.equals(that.network) : that.network == null) &&
                (carrier != null ? carrier.equals(that.carrier) : that.carrier == null) &&
                (deviceModel != null ? deviceModel.equals(that.deviceModel) : that.deviceModel == null) &&
                (language != null ? language.equals(that.language) : that.language == null) &&
                (channel != null ? channel.equals(that.channel) : that.channel == null) &&
                (imei != null ? imei.equals(that.imei) : that.imei == null) &&
                (androidId != null ? androidId.equals(that.androidId) : that.androidId == null) &&
                (iccid != null ? iccid.equals(that.iccid) : that.iccid == null) &&
                (macAddr != null ? macAddr.equals(that.macAddr) : that.macAddr == null) &&
                (respCode != null ? respCode.equals(that.respCode) : that.respCode == null) &&
                (eventId != null ? eventId.equals(that.eventId) : that.eventId == null) &&
                (params != null ? params.equals(that.params) : that.params == null);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Covers the same fields as equals, so equal objects always hash alike. Each step
        // multiplies the running result by 31 and adds the next field's hash, using 0 for null;
        // for example, appKey "a" (hash 97) followed by a null sdkVersion gives 97 * 31 + 0 =
        // 3007.
        result = appKey != null ? appKey.hashCode() : 0;
        result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (network != null ? network.hashCode() : 0);
        result = 31 * result + (carrier != null ? carrier.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (imei != null ? imei.hashCode() : 0);
        result = 31 * result + (androidId != null ? androidId.hashCode() : 0);
        result = 31 * result + (iccid != null ? iccid.hashCode() : 0);
        result = 31 * result + (macAddr != null ? macAddr.hashCode() : 0);
        result = 31 * result + httpCode;
        result = 31 * result + (respCode != null ? respCode.hashCode() : 0);
        result = 31 * result + errorCode;
        // doubleToLongBits gives equal hashes for values that Double.compare treats as equal,
        // including NaN. A long is folded to an int by XORing its high and low halves. For
        // example, a value of 4294967297 (2^32 + 1) gives 0x100000001 ^ 0x1 = 0x100000000, which
        // casts to 0.
        temp = Double.doubleToLongBits(elapseTime);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + isConnect;
        result = 31 * result + type;
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        temp = Double.doubleToLongBits(time);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String fields are quoted and print as null when absent, and params prints as its raw
        // text.
        return "{" +
                "app_key='" + appKey + '\'' +
                ", sdk_version='" + sdkVersion + '\'' +
                ", app_version='" + appVersion + '\'' +
                ", network='" + network + '\'' +
                ", carrier='" + carrier + '\'' +
                ", device_model='" + deviceModel + '\'' +
                ", language='" + language + '\'' +
                ", channel='" + channel + '\'' +
                ", imei='" + imei + '\'' +
                ", android_id='" + androidId + '\'' +
                ", iccid='" + iccid + '\'' +
                ", mac_addr='" + macAddr + '\'' +
                ", http_code=" + httpCode +
                ", resp_code='" + respCode + '\'' +
                ", error_code=" + errorCode +
                ", elapse_time=" + elapseTime +
                ", is_connect=" + isConnect +
                ", type=" + type +
                ", event_id='" + eventId + '\'' +
                ", time=" + time +
                ", params='" + params + '\'' +
                '}';
    }
}
