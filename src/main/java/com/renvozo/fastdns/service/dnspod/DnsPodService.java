/*
 * Resolves a hostname with one HTTP GET to a fixed endpoint and parses the plain-text reply into a
 * LookupResult. lookup builds the query parameters, opens the connection, reads the whole body,
 * then decrypts and parses it. When both an account id and a key are set, the hostname is
 * DES-encrypted and hex-encoded before sending, and the reply is hex-decoded and decrypted with
 * the same key; otherwise both pass through unchanged. Connection failures, empty responses and
 * parse failures become error results from createError rather than exceptions, and the protected
 * methods let subclasses change the URL, connection, label or decryption.
 */
package com.renvozo.fastdns.service.dnspod;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsUtils;
import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.util.DnsServers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DNSPod服务
 */
public class DnsPodService implements Fastdns.DnsService {
    // DNSPod IP
    protected static String url = "http://119.29.29.29/d";
    /**
     * accountId and desKey together switch encryption on; leaving either at its default keeps
     * requests in plain form.
     */
    protected int accountId = 0;
    protected String desKey = "";

    public DnsPodService() {
    }

    /**
     * DnsPod 服务
     *
     * @param accountId 账务id
     * @param desKey    密钥
     */
    public DnsPodService(int accountId, String desKey) {
        this.accountId = accountId;
        this.desKey = desKey;
    }

    @Override
    public Fastdns.LookupResult lookup(String hostname) {
        Map<String, String> params = new HashMap<>();
        // dn carries the hostname, as hex ciphertext when encryption is on; id is added only in
        // that case, which matches decrypt running only in that case.
        params.put("dn", encryptHostname(hostname));
        params.put("ttl", "1");
        if (isEncryptionEnabled()) {
            params.put("id", String.valueOf(accountId));
        }

        Fastdns.LookupResult lookupResult;
        // openConnection returns null only when the URL or connection cannot be created; connect
        // and read errors surface later as an empty body.
        URLConnection connection = openConnection(url, params);
        if (connection == null) {
            return createError("Open DNSPod connection failed!");
        }

        String textResult = readResponse(connection);
        // The body is fully read before disconnecting, so parsing works on the in-memory string.
        closeConnection(connection);

        // An empty body, or one that fails to decrypt, becomes the "Response is empty!" error,
        // because decrypt returns an empty string on failure.
        String responseData = decrypt(textResult, desKey);
        if (TextUtils.isEmpty(responseData)) {
            return createError("Response is empty!");
        }

        lookupResult = parseResponse(hostname, responseData);

        return lookupResult;
    }

    private Fastdns.LookupResult parseResponse(String hostname, String data) {
        Fastdns.LookupResult result;
        try {
            int ttl = 30;

            result = new Fastdns.LookupResult();
            String[] segments = data.split(",");
            String[] ips = segments[0].split(";");

            if (segments.length >= 2) {
                int parsedTtl = parseTtl(segments[1]);
                if (parsedTtl > 0) {
                    ttl = parsedTtl;
                }
            }

            // The array is sized to the token count, and a token that fails isValidIp leaves its
            // slot null.
            result.answers = new Fastdns.Answer[ips.length];

            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                if (FastdnsUtils.isValidIp(ip)) {
                    result.answers[i] = new Fastdns.Answer(ip, serviceLabel(), ttl, hostname, "");
                }
            }
            result.dnsServers = DnsServers.joinServers(new String[]{"119.29.29.29"}, "http");
            result.source = serviceLabel();
        } catch (Throwable e) {
            result = createError("Parse DNSPod response failed!");
        }
        return result;
    }

    /**
     * Returns -1 for empty or non-numeric text, which the caller treats as no TTL.
     */
    private int parseTtl(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Integer.valueOf(text);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Reverses encryptHostname: the hex is turned into bytes, then decrypted with DES/ECB/PKCS5
     * using the UTF-8 key bytes. In plain mode the content is returned unchanged, and a decryption
     * error returns an empty string, which lookup reports as an empty response.
     */
    protected String decrypt(String content, String key) {
        if (!TextUtils.isEmpty(content) && isEncryptionEnabled()) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("utf-8"), "DES");
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                content = new String(cipher.doFinal(fromHex(content)));
            } catch (Exception e) {
                content = "";
                Logger.warn("Decode DNSPod failed! reason: \r\n %s", e.getMessage());
            }
        }
        return content;
    }

    private boolean isEncryptionEnabled() {
        return !TextUtils.isEmpty(desKey) && accountId != 0;
    }


    protected void closeConnection(URLConnection connection) {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * Connects, checks for HTTP 200 and joins all lines without separators. Any error, including a
     * non-200 status or a read failure, is logged and gives an empty string, so callers see
     * failure as empty text.
     */
    protected String readResponse(URLConnection connection) {
        String textResult = "";
        try {
            connection.connect();
            InputStream is = connection.getInputStream();
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                int statusCode = httpURLConnection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("DNSPod response code != 200");
                }
            }

            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(is));
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Throwable e) {
                Logger.error(e);
                sb.setLength(0);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            textResult = sb.toString();
        } catch (Throwable e) {
            Logger.error(e);
        }
        return textResult;
    }

    /**
     * On a cipher error, the plain hostname is returned and the error is logged.
     */
    private String encryptHostname(String hostname) {
        if (isEncryptionEnabled()) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(desKey.getBytes("utf-8"), "DES");
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                byte[] msg = cipher.doFinal(hostname.getBytes("utf-8"));
                hostname = toHex(msg);
            } catch (Exception e) {
                Logger.error(e, "Encode hostname for DNSPod.");
            }
        }
        return hostname;
    }

    protected Fastdns.LookupResult createError(String msg) {
        return Fastdns.LookupResult.create(msg, serviceLabel());
    }

    protected String serviceLabel() {
        return "DNSPodService";
    }

    protected URLConnection openConnection(String url, Map<String, String> params) {
        URLConnection connection = null;
        try {
            connection = new URL(buildUrl(url, params)).openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);

            // Connecting may wait up to 2 s, and each read up to 1 s.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(1000);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return connection;
    }

    /**
     * Appends key=value pairs after a ? and joins them with &, then trims the trailing &; values
     * are appended as given. Order follows HashMap iteration, so {dn=a.com, ttl=1} can give
     * url?dn=a.com&ttl=1 or url?ttl=1&dn=a.com.
     */
    protected String buildUrl(String url, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            urlBuilder.append("?");

            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        return urlBuilder.toString();
    }

    // from a byte array to a hex string
    private static String toHex(byte[] bytes) {
        String result = null;
        StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hexStr = Integer.toHexString(bytes[i] & 0xff);
                if (hexStr.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexStr);
            }
            result = sb.toString();
        }
        return result;
    }

    // from a hex string to a byte array
    private static byte[] fromHex(String hex) {
        byte[] digest = null;
        if (hex != null && !hex.equals("")) {
            hex = hex.toUpperCase();
            char[] hexChars = hex.toCharArray();
            int len = hex.length() / 2;
            digest = new byte[len];
            for (int i = 0; i < len; i++) {
                byte high = (byte) (hexValue(hexChars[2 * i]) << 4);
                byte low = hexValue(hexChars[2 * i + 1]);
                high = (byte) (high | low);

                digest[i] = high;
            }
        }
        return digest;
    }

    /**
     * Returns the character's position in the upper-case digit table, so 'A' gives 10.
     */
    private static byte hexValue(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
