/*
 * A VisualPatch that holds a bitmap image together with an optional mask, a multiply-image path,
 * filter settings, a scale type and weather-icon data. It can be built from ImagePatchBuilder,
 * from a Parcel or from another VisualPatch; only the builder constructor copies the
 * image-specific settings. The flip and rotation fields record the transforms applied to the
 * current bitmap, and setImage replays them onto every new bitmap. Both bitmaps are transient. The
 * mask is decoded in loadManagedBitmapAndDrawables, and both bitmaps are handed to the base
 * class's recycling in releaseManagedBitmapAndDrawables.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.asset.AssetStreamSource;
import com.renvozo.library.uxkit.util.weather.Weather;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImagePatch extends VisualPatch {
    private final static String TAG = "ImagePatch";

    private String maskPath;
    private String multiplyImagePath;
    private boolean rotateMultiplyImageIfNeed = true;
    private long defaultFilterMaterialId;
    private long filterMaterialId;
    private String filterFilePath;
    private float filterAlpha = 1;
    private ImageType imageType = ImageType.COMMON;
    private int weatherIconColor = 0;
    private boolean isHeadOrFooting;
    private boolean hasSubstrate = false;
    private int substrateOutset = 0;

    /**
     * Not set by the builder; changed only through enableFilter.
     */
    private boolean filterEnabled = true;

    private boolean imageHorizontallyFlipped = false;
    private boolean imageVerticallyFlipped = false;
    private boolean imageRightAngleRotated = false;
    /**
     * Kept in the range 0 to 270 by rotateImageRightAngleClockwise; setImageRightAngleRotated
     * stores any value it is given.
     */
    private int imageRightAngleRotateDegree = 0;

    /**
     * Transient, so Java serialization skips them; image arrives through setImage and maskBitmap
     * through loadManagedBitmapAndDrawables.
     */
    private transient Bitmap image;
    private transient Bitmap maskBitmap;

    private ScaleType scaleType = ScaleType.FIT_XY;

    /**
     * Fixed at construction as true when the intrinsic height was 0 at that moment, meaning the
     * height is to be derived from the image. It stays true even after
     * resolveDimensionsByScaleType fills in a height.
     */
    private final boolean isHeightResolvedDynamic;

    /**
     * Does nothing without a usable image or unless the scale type is MATCH_WIDTH. A zero height
     * is derived from the image's aspect ratio and rounded up: a 400x300 image at width 200 gives
     * ceil(0.75 × 200) = 150, and at width 201 gives ceil(150.75) = 151. The boundary is then
     * reset from the position and intrinsic size, even when the height was already nonzero.
     */
    public void resolveDimensionsByScaleType() {

        if (BitmapUtils.isAvailable(image)) {
            final float imgHeightToImgWidth = image.getHeight() * 1f / image.getWidth();
            if (getScaleType() == ScaleType.MATCH_WIDTH) {
                if (getIntrinsicHeight() == 0) {
                    setIntrinsicHeight((int) Math.ceil(imgHeightToImgWidth * getIntrinsicWidth()));
                }

                setBoundaryWithLinkedFieldsCorrected(position.x, position.y, position.x + getIntrinsicWidth(), position.y + getIntrinsicHeight());
            }
        }
    }

    public boolean isHeightResolvedDynamic() {
        return isHeightResolvedDynamic;
    }

    /**
     * 0 when no image is set, as is getImageHeight.
     */
    public int getImageWidth() {
        return image != null ? image.getWidth() : 0;
    }

    public int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public ImagePatch setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public int getWeatherIconColor() {
        return weatherIconColor;
    }

    public boolean isHeadOrFooting() {
        return isHeadOrFooting;
    }

    public boolean hasSubstrate() {
        return hasSubstrate;
    }

    public int getSubstrateOutset() {
        return substrateOutset;
    }

    /**
     * The numeric codes are not contiguous and are stored only in the package-private field; this
     * enum has no lookup by code.
     */
    public enum ScaleType {
        FIT_XY(1),
        CENTER_CROP(6),
        CENTER_INSIDE(7),
        MATCH_WIDTH(8),
        SCALE_SQUARE(9),
        ;

        final int scaleType;

        ScaleType(int scaleType) {
            this.scaleType = scaleType;
        }

    }

    public enum ImageType {
        COMMON(0),
        DYNAMIC_WEATHER_ICON(1),
        ;

        final int typeInt;

        ImageType(int type) {
            this.typeInt = type;
        }

        /**
         * Any code without a matching constant falls back to COMMON.
         */
        public static ImageType enumOf(int typeInt) {
            for (ImageType type : values()) {
                if (type.typeInt == typeInt) {
                    return type;
                }
            }

            return ImageType.COMMON;
        }
    }


    /**
     * Fields without a setter here keep their initial values, and the ImagePatch constructor
     * copies them as they are.
     */
    public static class ImagePatchBuilder extends VisualPatchBuilder {
        private String maskPath;
        private String multiplyImagePath;
        private boolean rotateMultiplyImageIfNeed = true;
        private long filterMaterialId;
        private String filterFilePath;
        private float filterAlpha = 1;
        private ScaleType scaleType = ScaleType.FIT_XY;
        private ImageType imageType = ImageType.COMMON;
        private int weatherIconColor = 0;
        private boolean headOrFooting;
        private boolean hasSubstrate = false;
        private int substrateOutset = 0;

        @Override
        public VisualPatch build() {
            return create();
        }

        public ImagePatchBuilder() {
            super();
        }

        public ImagePatchBuilder(int intrinsicWidth, int intrinsicHeight) {
            super(intrinsicWidth, intrinsicHeight);
        }

        public ImagePatchBuilder setScaleType(ImagePatch.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImagePatchBuilder setMaskPath(String maskPath) {
            this.maskPath = maskPath;
            return this;
        }

        public ImagePatchBuilder setFilterMaterialId(long filterMaterialId) {
            this.filterMaterialId = filterMaterialId;
            return this;
        }

        public ImagePatchBuilder setFilterFilePath(String filterFilePath) {
            this.filterFilePath = filterFilePath;
            return this;
        }

        public ImagePatchBuilder setImageType(ImageType imageType) {
            this.imageType = imageType;
            return this;
        }

        public ImagePatchBuilder setWeatherIconColor(int weatherIconColor) {
            this.weatherIconColor = weatherIconColor;
            return this;
        }

        public ImagePatchBuilder setHasSubstrate(boolean hasSubstrate) {
            this.hasSubstrate = hasSubstrate;
            return this;
        }

        public ImagePatchBuilder setSubstrateOutset(int substrateOutset) {
            this.substrateOutset = substrateOutset;
            return this;
        }

        public ImagePatch create() {
            return new ImagePatch(this);
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot be chained.
         */
        public void setHeadOrFooting(boolean headOrFooting) {
            this.headOrFooting = headOrFooting;
        }

    }

    /**
     * Restores only what the base class reads from the Parcel; the image-specific fields keep
     * their declared defaults.
     */
    protected ImagePatch(Parcel in) {
        super(in);

        isHeightResolvedDynamic = intrinsicHeight == 0;
    }

    public ImagePatch(ImagePatchBuilder builder) {
        super(builder);

        // Read after super(builder) so that it reflects the height the base class took from the
        // builder.
        isHeightResolvedDynamic = intrinsicHeight == 0;

        this.scaleType = builder.scaleType;
        this.maskPath = builder.maskPath;
        this.multiplyImagePath = builder.multiplyImagePath;
        // Both IDs start equal, so filterDifferFromDefault stays false until setFilterMaterialId
        // or setDefaultFilterMaterialId changes one of them.
        this.defaultFilterMaterialId = this.filterMaterialId = builder.filterMaterialId;
        this.filterFilePath = builder.filterFilePath;
        this.filterAlpha = builder.filterAlpha;
        this.imageType = builder.imageType;
        this.weatherIconColor = builder.weatherIconColor;
        this.rotateMultiplyImageIfNeed = builder.rotateMultiplyImageIfNeed;
        this.isHeadOrFooting = builder.headOrFooting;
        hasSubstrate = builder.hasSubstrate;
        substrateOutset = builder.substrateOutset;
    }

    /**
     * Like the Parcel constructor, this copies only base-class state.
     */
    public ImagePatch(VisualPatch patch) {
        super(patch);

        isHeightResolvedDynamic = intrinsicHeight == 0;
    }

    public ImagePatch setImage(Bitmap image) {
        // The previous bitmap is passed to recycleManagedBitmap before the reference is replaced.
        recycleManagedBitmap(this.image);
        this.image = image;
        // Replays the recorded rotation first and then any flips onto the new bitmap; the flags
        // themselves are left unchanged.
        if (imageRightAngleRotated) {
            rotateRightAngleImpl(imageRightAngleRotateDegree);
        }
        if (imageHorizontallyFlipped || imageVerticallyFlipped) {
            flipImageImpl(imageHorizontallyFlipped, imageVerticallyFlipped);
        }
        return this;
    }


    protected void setImageInner(Bitmap newImage) {
        this.image = newImage;
    }

    @Override
    public void loadManagedBitmapAndDrawables(Context context) {
        super.loadManagedBitmapAndDrawables(context);

        if (!TextUtils.isEmpty(maskPath)) {
            // A path starting with the separator is decoded from the filesystem; BitmapFactory
            // returns null rather than throwing when the file cannot be decoded.
            if (maskPath.startsWith(File.separator)) {// full path.
                maskBitmap = BitmapFactory.decodeFile(maskPath);
            } else {
                // Any other path is opened as an asset; try-with-resources closes the stream, and
                // a failure is logged and leaves maskBitmap as it was.
                try (InputStream maskStream = context.getAssets().open(maskPath)) {
                    maskBitmap = BitmapFactory.decodeStream(maskStream);
                } catch (Exception e) {
                    Debug.log(TAG, e);
                }
            }
        }
    }

    @Override
    public void releaseManagedBitmapAndDrawables() {
        super.releaseManagedBitmapAndDrawables();

        // Runs after the superclass release; the fields still point at the same bitmaps afterward.
        recycleManagedBitmap(image);
        recycleManagedBitmap(maskBitmap);
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public ImagePatch setMaskPath(String maskPath) {
        this.maskPath = maskPath;
        return this;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public ImagePatch setMultiplyImagePath(String multiplyImagePath) {
        this.multiplyImagePath = multiplyImagePath;
        return this;
    }

    public ImagePatch setRotateMultiplyImageIfNeed(boolean rotateMultiplyImageIfNeed) {
        this.rotateMultiplyImageIfNeed = rotateMultiplyImageIfNeed;
        return this;
    }

    public String getMultiplyImagePath() {
        return multiplyImagePath;
    }


    public boolean rotateMultiplyImageIfNeed() {
        return rotateMultiplyImageIfNeed;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The flag toggles only when a bitmap was actually transformed, so calling this with no usable
     * image changes nothing, and two successful calls return the flag to false.
     */
    public void horizontalFlipImage() {
        if (flipImageImpl(true, false)) {
            this.imageHorizontallyFlipped = !this.imageHorizontallyFlipped;
        }
    }

    public void verticalFlipImage() {
        if (flipImageImpl(false, true)) {
            this.imageVerticallyFlipped = !this.imageVerticallyFlipped;
        }
    }

    /**
     * The angle accumulates modulo 360: 270 + 90 gives 360 % 360 = 0, which also clears the
     * rotated flag.
     */
    public void rotateImageRightAngleClockwise() {
        if (rotateRightAngleImpl(90)) {
            this.imageRightAngleRotateDegree += 90;
            this.imageRightAngleRotateDegree %= 360;
            this.imageRightAngleRotated = (this.imageRightAngleRotateDegree != 0);
        }
    }

    private boolean flipImageImpl(boolean horizontal, boolean vertical) {
        boolean flipSuccess = true;
        if (BitmapUtils.isAvailable(image)) {
            Matrix matrix = new Matrix();
            // Negative scale mirrors the image about a pivot at half its size, computed by integer
            // division, so a width of 5 gives a pivot of 2.
            matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, image.getWidth() / 2, image.getHeight() / 2);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } else {
            flipSuccess = false;
        }

        return flipSuccess;
    }

    /**
     * Reports false and leaves the image alone when no usable bitmap exists. A 90-degree turn
     * swaps the dimensions, so a 400x300 image becomes 300x400.
     */
    private boolean rotateRightAngleImpl(int degree) {
        boolean rotateSuccess = true;
        if (BitmapUtils.isAvailable(image)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } else {
            rotateSuccess = false;
        }
        return rotateSuccess;
    }

    public boolean isImageVerticallyFlipped() {
        return imageVerticallyFlipped;
    }

    public void setImageVerticallyFlipped(boolean imageVerticallyFlipped) {
        this.imageVerticallyFlipped = imageVerticallyFlipped;
    }

    public boolean isImageHorizontallyFlipped() {
        return imageHorizontallyFlipped;
    }

    public void setImageHorizontallyFlipped(boolean imageHorizontallyFlipped) {
        this.imageHorizontallyFlipped = imageHorizontallyFlipped;
    }

    public boolean isImageRightAngleRotated() {
        return imageRightAngleRotated;
    }

    public int getImageRightAngleRotateDegree() {
        return imageRightAngleRotateDegree;
    }

    /**
     * When the flag is false, the given degree is ignored and the stored angle is set to 0.
     */
    public void setImageRightAngleRotated(boolean imageRightAngleRotated, int imageRightAngleRotateDegree) {
        this.imageRightAngleRotated = imageRightAngleRotated;
        if (imageRightAngleRotated) {
            this.imageRightAngleRotateDegree = imageRightAngleRotateDegree;
        } else {
            this.imageRightAngleRotateDegree = 0;
        }
    }

    /**
     * Clears only the recorded state; the current bitmap keeps its transforms, and the next
     * setImage applies none.
     */
    public void resetFlipAndRotate() {
        this.imageRightAngleRotateDegree = 0;
        this.imageRightAngleRotated = false;
        this.imageHorizontallyFlipped = false;
        this.imageVerticallyFlipped = false;
    }

    public long getFilterMaterialId() {
        return filterMaterialId;
    }

    public void setFilterMaterialId(long filterMaterialId) {
        this.filterMaterialId = filterMaterialId;
    }

    public long getDefaultFilterMaterialId() {
        return defaultFilterMaterialId;
    }

    public void setDefaultFilterMaterialId(long defaultFilterMaterialId) {
        this.defaultFilterMaterialId = defaultFilterMaterialId;
    }

    public void setFilterFilePath(String filterFilePath) {
        this.filterFilePath = filterFilePath;
    }

    public String getFilterFilePath() {
        return filterFilePath;
    }

    public boolean filterDifferFromDefault() {
        return defaultFilterMaterialId != filterMaterialId;
    }

    public float getFilterAlpha() {
        return filterAlpha;
    }

    public void setFilterAlpha(float filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public void enableFilter(boolean enabled) {
        this.filterEnabled = enabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public ImagePatch.ImageType getImageType() {
        return imageType;
    }

    /**
     * Builds an asset path from the icon name, so "sunny" becomes "weather_icon/sunny.png". A null
     * weather object or an empty icon name does nothing. A read failure is logged and the old
     * image is kept; on success setImage replays any recorded flips and rotation.
     */
    public void parseLocationInfoAndSetImage(Context context, Weather weather) {
        if (weather != null) {
            String iconName = weather.getIcon();
            if (iconName != null && iconName.length() != 0) {
                String address = "weather_icon/" + iconName + ".png";
                try {
                    setImage(BitmapUtils.decodeStream(new AssetStreamSource(address).openStream(context)));
                } catch (IOException e) {
                    Debug.log(TAG, e);
                }
            }
        }
    }
}
