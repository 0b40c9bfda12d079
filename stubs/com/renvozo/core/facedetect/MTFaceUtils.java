package com.renvozo.core.facedetect;

import android.graphics.Rect;

import com.renvozo.core.types.FaceData;

/**
 * Stand-in for the maker's face data utilities (image SDK). The stand-in face data hold no
 * landmarks, so only the face rectangles and detect size are adjusted.
 */
public class MTFaceUtils {

    /** Keeps the faces inside rect and makes rect the new picture frame. */
    public static void cutFaceData(FaceData faceData, Rect rect) {
        if (faceData == null || rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        FaceData cut = new FaceData(rect.width(), rect.height());
        for (int i = 0; i < faceData.getFaceCount(); i++) {
            Rect face = faceData.getFaceRect(i);
            if (face != null && face.intersect(rect)) {
                face.offset(-rect.left, -rect.top);
                cut.addFace(new android.graphics.RectF((float) face.left / rect.width(), (float) face.top / rect.height(),
                        (float) face.right / rect.width(), (float) face.bottom / rect.height()));
            }
        }
        faceData.clear();
        faceData.setDetectSize(cut.getDetectWidth(), cut.getDetectHeight());
        for (int i = 0; i < cut.getFaceCount(); i++) {
            faceData.addFace(cut.getFaceRectF(i));
        }
    }

    /** Rectangles are relative, so scaling changes the detect size only. */
    public static void scaleFaceData(FaceData faceData, float scale) {
        if (faceData != null) {
            faceData.setDetectSize(Math.round(faceData.getDetectWidth() * scale), Math.round(faceData.getDetectHeight() * scale));
        }
    }

    /** The stand-in keeps one coordinate form, so there is nothing to convert. */
    public static void convertFaceDataByType(FaceData faceData, int type) {
    }
}
