/*
 * Builds the binary request body for an AB code request. The optional ids become a JSON object,
 * which is encrypted with the hex-decoded encrypt key and prefixed by the protocol version, a
 * length, the hex-decoded app key and the key version. Any exception makes it return null, and
 * ABTestingApi then skips sending.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.util.AesCrypto;
import com.renvozo.library.abtesting.util.ByteUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestEncoder {

    /**
     * 数据请求包体格式：协议版本号 + 包体长度 + app key + app key版本 + 加密后的body
     *
     * @param config 数据
     * @return 编码后的数据
     */
    public static byte[] encodeRequest(ABTestingConfig config) {
        try {
            Map<String, String> params = new HashMap<>();
            // Only non-empty optional fields are sent; with none set, the JSON is {}.
            if (!TextUtils.isEmpty(config.gid)) {
                params.put("gid", config.gid);
            }
            if (!TextUtils.isEmpty(config.meituAccount)) {
                params.put("meitu_account", config.meituAccount);
            }
            if (!TextUtils.isEmpty(config.imei)) {
                params.put("imei", config.imei);
            }

            String content = new JSONObject(params).toString();

            if(ABTestingManager.isDebug()) {
                Log.d("ABTestingRequest", content);
            }

            byte[] encryptKey = ByteUtils.hexToBytes(config.getEncryptKey());

            byte[] plainData = content.getBytes("utf-8");

            // 加密
            byte[] bodyEncryptedBytes = AesCrypto.encrypt(plainData, encryptKey);

            // 结构体：协议版本号 + 包体长度 + app_key + app_key_version + 加密后的body
            int bodyLen = bodyEncryptedBytes.length + 14;
            byte[] body1Bytes = new byte[]{config.getProtocolVersion()};
            // The length written is the encrypted size plus 14 fixed bytes; for example, a 32-byte
            // encrypted body gives 46.
            byte[] body2Bytes = ByteUtils.intToBytes(bodyLen, true);
            byte[] body3Bytes = ByteUtils.hexToBytes(config.getAppKey());
            byte[] body4Bytes = new byte[]{config.appKeyVersion};

            return ByteUtils.concat(body1Bytes, body2Bytes, body3Bytes, body4Bytes, bodyEncryptedBytes);
        } catch (Exception e) {
            Log.e("ABTestingRequest", e.toString());
            return null;
        }
    }
}
