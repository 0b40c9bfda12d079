package com.renvozo.devserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ibon services: the pin codes of the app's own server (server.example/ibon_v2/...)
 * and the 7-11 kiosk upload service (SOAP "Upload" of Base64 chunks, *.ibon.7-11.example). A pin is
 * handed out with the chunk size and the largest file the upload takes; the chunks posted for it
 * are put together, and once the file is whole its QR code (a picture of the pin, as the kiosk
 * scans it) is answered as Base64. Each device (uuid) has FREE_PRINTS free prints.
 */
public class IbonServer {
    static final int FREE_PRINTS = 1;
    public static final int CHUNK_SIZE = 32 * 1024;
    static final int MAX_SIZE = 5 * 1024 * 1024;
    static final int PIN_SECONDS = 600;

    /** One upload: the pin, the device it was given to and the file put together so far. */
    public static class Upload {
        public final String pin;
        final String uuid;
        byte[] file;
        int received;
        boolean printed;

        Upload(String pin, String uuid) {
            this.pin = pin;
            this.uuid = uuid;
        }

        public boolean isComplete() {
            return file != null && received >= file.length;
        }

        public byte[] getFile() {
            return file;
        }
    }

    /** The app's server's pin code paths (/ibon_v2/) and the kiosk upload service (/ibonupload/). */
    public final DevServer.Handler pinCodes = (request, exchange) -> ourServer(request);
    public final DevServer.Handler kiosk = (request, exchange) -> kiosk(request);

    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> printsUsed = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /** Registers new ibon services (no pin given yet) on server and returns them. */
    public static IbonServer register(DevServer server) {
        IbonServer ibon = new IbonServer();
        server.addHandler("/ibon_v2/", ibon.pinCodes);
        server.addHandler("/ibonupload/", ibon.kiosk);
        return ibon;
    }

    public Upload upload(String pin) {
        return uploads.get(pin);
    }

    private DevServer.Response ourServer(DevServer.Request request) throws IOException {
        Map<String, String> form = request.form;
        if ("/ibon_v2/pincode".equals(request.path)) {
            String uuid = form.get("uuid");
            if (uuid == null || uuid.isEmpty()) {
                return DevServer.Response.json("{\"code\":1}");
            }
            Upload upload = new Upload(newPin(), uuid);
            uploads.put(upload.pin, upload);
            int freeLeft = Math.max(0, FREE_PRINTS - printsUsed.getOrDefault(uuid, 0));
            JsonObject data = new JsonObject();
            data.addProperty("pincode", upload.pin);
            data.addProperty("deadline", String.valueOf(PIN_SECONDS));
            data.addProperty("free_num", freeLeft);
            data.addProperty("is_free", freeLeft > 0);
            data.addProperty("chuckSize", CHUNK_SIZE);
            data.addProperty("maxSize", MAX_SIZE);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return DevServer.Response.json(answer.toString());
        }
        if ("/ibon_v2/getQRCode".equals(request.path)) {
            Upload upload = uploads.get(String.valueOf(form.get("pincode")));
            if (upload == null || !upload.isComplete()) {
                return new DevServer.Response(404, "text/plain", new byte[0]);
            }
            synchronized (upload) {
                if (!upload.printed) {
                    upload.printed = true;
                    printsUsed.merge(upload.uuid, 1, Integer::sum);
                }
            }
            return DevServer.Response.text(Base64.getEncoder().encodeToString(qrCode(upload.pin)));
        }
        return null;
    }

    private synchronized String newPin() {
        String pin;
        do {
            pin = String.format("%010d", (long) (random.nextDouble() * 1e10));
        } while (uploads.containsKey(pin));
        return pin;
    }

    /** The pin as a QR code, black on white, PNG. */
    static byte[] qrCode(String pin) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(pin, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** SOAP Upload: Pincode and FileSize in the header, one Base64 chunk and its offset in the body. */
    private DevServer.Response kiosk(DevServer.Request request) {
        String xml = request.bodyString();
        Upload upload = uploads.get(String.valueOf(tag(xml, "Pincode")));
        if (upload == null) {
            return soapResult("F#Pincode not found");
        }
        try {
            int size = Integer.parseInt(tag(xml, "FileSize"));
            int offset = Integer.parseInt(tag(xml, "offset"));
            byte[] chunk = Base64.getDecoder().decode(tag(xml, "buffer"));
            if (size <= 0 || size > MAX_SIZE || chunk.length > CHUNK_SIZE || offset < 0 || offset + chunk.length > size) {
                return soapResult("F#Bad chunk");
            }
            synchronized (upload) {
                if (upload.file == null || upload.file.length != size) {
                    upload.file = new byte[size];
                    upload.received = 0;
                }
                System.arraycopy(chunk, 0, upload.file, offset, chunk.length);
                upload.received += chunk.length;
                return soapResult(upload.isComplete() ? "C" : "S");
            }
        } catch (RuntimeException e) {
            return soapResult("F#" + e.getMessage());
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static DevServer.Response soapResult(String status) {
        String result = status.startsWith("F#") ? "&lt;Status&gt;F&lt;/Status&gt;" + status : "&lt;Status&gt;" + status + "&lt;/Status&gt;";
        return new DevServer.Response(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<UploadResponse xmlns=\"http://tempuri.org/\"><UploadResult>" + result + "</UploadResult>"
                + "</UploadResponse></soap:Body></soap:Envelope>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
