package com.renvozo.core.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's disk cache of pictures and face data (image SDK). A picture is stored
 * raw: width, height and its ARGB_8888 pixels; face data as its detect size and face rectangles.
 */
public class CacheUtil {

    private static final int IMAGE_MAGIC = 0x4E42494D;
    private static final int FACE_MAGIC = 0x4E424644;

    public static boolean image2cache(NativeBitmap image, String path) {
        Bitmap bitmap = image != null ? image.bitmap() : null;
        if (bitmap == null || path == null) {
            return false;
        }
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(create(path))))) {
            out.writeInt(IMAGE_MAGIC);
            out.writeInt(bitmap.getWidth());
            out.writeInt(bitmap.getHeight());
            out.write(pixels.array(), 0, pixels.position());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static NativeBitmap cache2image(String path) {
        NativeBitmap image = NativeBitmap.createBitmap();
        return cache2image(path, image) ? image : null;
    }

    /** Reads the cached picture into image. */
    public static boolean cache2image(String path, NativeBitmap image) {
        if (path == null || image == null || !new File(path).isFile()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readInt() != IMAGE_MAGIC) {
                return false;
            }
            int width = in.readInt();
            int height = in.readInt();
            byte[] pixels = new byte[width * height * 4];
            in.readFully(pixels);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            image.setImage(bitmap);
            bitmap.recycle();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean faceData2Cache(FaceData faceData, String path) {
        if (faceData == null || path == null) {
            return false;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(create(path)))) {
            out.writeInt(FACE_MAGIC);
            out.writeInt(faceData.getDetectWidth());
            out.writeInt(faceData.getDetectHeight());
            out.writeInt(faceData.getFaceCount());
            for (int i = 0; i < faceData.getFaceCount(); i++) {
                RectF r = faceData.getFaceRectF(i);
                out.writeFloat(r.left);
                out.writeFloat(r.top);
                out.writeFloat(r.right);
                out.writeFloat(r.bottom);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean cache2FaceData(String path, FaceData faceData) {
        if (path == null || faceData == null || !new File(path).isFile()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            if (in.readInt() != FACE_MAGIC) {
                return false;
            }
            faceData.clear();
            faceData.setDetectSize(in.readInt(), in.readInt());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                faceData.addFace(new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File create(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }
}
