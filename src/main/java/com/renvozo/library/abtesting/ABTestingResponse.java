/*
 * Decodes the binary reply to an AB code request: a 4-byte package length, a 2-byte status, then
 * an encrypted payload that AesCrypto decrypts with the config's encrypt key. getData returns the
 * decrypted text, or null on any failure.
 */
package com.renvozo.library.abtesting;

import android.util.Log;

import com.renvozo.library.abtesting.util.AesCrypto;
import com.renvozo.library.abtesting.util.ByteUtils;

public class ABTestingResponse {

    private int packageLength;
    private int statusCode;
    private String data;

    ABTestingResponse(ABTestingConfig config, byte[] response) {
        // A reply shorter than the 6 header bytes leaves every field at its default, so getData
        // returns null.
        if (response == null || response.length < 6) {
            Log.e("ABTestingResponse", "ABTesting response is illegal");
            return;
        }

        packageLength = ByteUtils.bytesToInt(new byte[]{response[0], response[1], response[2], response[3]}, true);
        statusCode = ByteUtils.bytesToInt(new byte[]{response[4], response[5]}, true);
        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingResponse", ByteUtils.bytesToHex(response, true));
            Log.d("ABTestingResponse", "packageLen=" + packageLength + ", statusCode=" + statusCode);
        }
        // Status 1 means success, and the payload is everything after the 6 header bytes; for
        // example, a packageLength of 38 gives a 32-byte payload.
        if (statusCode == 1) {
            int dataLen = packageLength - 4 - 2;
            // The declared length must equal the number of bytes received; otherwise the payload
            // is ignored and data stays null.
            if (packageLength != response.length) {
                Log.d("ABTestingResponse", "ABTesting data is null");
            } else {
                byte[] data = new byte[dataLen];
                System.arraycopy(response, 6, data, 0, dataLen);

                try {
                    // A decryption failure is logged and leaves data null.
                    this.data = AesCrypto.decrypt(data, ByteUtils.hexToBytes(config.getEncryptKey()));
                } catch (Exception e) {
                    Log.e("ABTestingResponse", e.toString());
                }
            }
        } else {
            // Any other status is only logged, with a message for the known codes.
            String msg = "";
            switch (statusCode) {
                case 100:
                    msg = "服务器内部错误";
                    break;
                case 200:
                    msg = "协议解析错误";
                    break;
                case 201:
                    msg = "上报协议版本号不正常";
                    break;
                case 202:
                    msg = "上报AES秘钥版本号错误";
                    break;
                case 203:
                    msg = "上报数据body解析失败";
                    break;
                default:
                    break;
            }
            Log.e("ABTestingResponse", "status error:" + statusCode + " message:" + msg);
        }
    }

    public String getData() {
        return data;
    }
}
