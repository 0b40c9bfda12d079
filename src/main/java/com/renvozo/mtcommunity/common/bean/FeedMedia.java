/*
 * Holds one media attachment of a feed: the main and thumbnail URLs, pixel size, file size,
 * duration, two cover image variants and raw exif text. FeedBean keeps one of these and copies its
 * media_id into its own media_id. Instances travel between components as a Parcelable, with
 * writeToParcel and the Parcel constructor sharing one fixed field order. The exif string is
 * parcelled, but the separate string map is not, so it does not survive a round trip.
 */
package com.renvozo.mtcommunity.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

import java.util.HashMap;

public class FeedMedia extends BaseBean implements Parcelable {

    /**
     * These are values for the type field, which plain getters and setters read and write; this
     * class itself never checks them.
     */
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_VIDEO = 2;

    /**
     * The id that FeedBean.setMedia and configBean copy into the owning feed's media_id.
     */
    private long media_id;
    private int type;
    private String url;
    private String thumb;
    private String text;
    private int width;
    private int height;
    private long file_size;
    /**
     * A double is used, so fractional durations are kept.
     */
    private double duration;
    private String recommend_cover_url;
    private int recommend_cover_width;
    private int recommend_cover_height;

    private String square_cover_url;
    private int square_cover_width;
    private int square_cover_height;

    //exif
    private String exif;
    /**
     * Set only through setExifMap. Nothing in this class fills it from the exif string or keeps
     * the two in sync.
     */
    private HashMap<String, String> mExifMap;

    /**
     * Takes every field except the exif map, which stays null until setExifMap is called.
     */
    public FeedMedia(long media_id, int type, String url, String thumb, String text, int width,
            int height, long file_size, double duration, String recommend_cover_url,
            int recommend_cover_width, int recommend_cover_height, String square_cover_url,
            int square_cover_width, int square_cover_height, String exif) {
        this.media_id = media_id;
        this.type = type;
        this.url = url;
        this.thumb = thumb;
        this.text = text;
        this.width = width;
        this.height = height;
        this.file_size = file_size;
        this.duration = duration;
        this.recommend_cover_url = recommend_cover_url;
        this.recommend_cover_width = recommend_cover_width;
        this.recommend_cover_height = recommend_cover_height;
        this.square_cover_url = square_cover_url;
        this.square_cover_width = square_cover_width;
        this.square_cover_height = square_cover_height;
        this.exif = exif;
    }

    /**
     * Leaves every field at its default (0, 0.0 or null) for callers that fill the object through
     * setters.
     */
    public FeedMedia() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getRecommend_cover_url() {
        return recommend_cover_url;
    }

    public void setRecommend_cover_url(String recommend_cover_url) {
        this.recommend_cover_url = recommend_cover_url;
    }

    public int getRecommend_cover_width() {
        return recommend_cover_width;
    }

    public void setRecommend_cover_width(int recommend_cover_width) {
        this.recommend_cover_width = recommend_cover_width;
    }

    public int getRecommend_cover_height() {
        return recommend_cover_height;
    }

    public void setRecommend_cover_height(int recommend_cover_height) {
        this.recommend_cover_height = recommend_cover_height;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Android rebuilds instances through this, using the protected Parcel constructor.
     */
    public static final Creator<FeedMedia> CREATOR = new Creator<FeedMedia>() {
        @Override
        public FeedMedia createFromParcel(Parcel in) {
            return new FeedMedia(in);
        }

        @Override
        public FeedMedia[] newArray(int size) {
            return new FeedMedia[size];
        }
    };

    /**
     * Read order must match writeToParcel. mExifMap is not in the parcel, so it comes back as
     * null.
     */
    protected FeedMedia(Parcel in) {
        media_id = in.readLong();
        type = in.readInt();
        url = in.readString();
        thumb = in.readString();
        text = in.readString();
        width = in.readInt();
        height = in.readInt();
        file_size = in.readLong();
        duration = in.readDouble();
        recommend_cover_url = in.readString();
        recommend_cover_width = in.readInt();
        recommend_cover_height = in.readInt();
        // exif sits between the recommend cover and the square cover fields. Moving it here or in
        // writeToParcel alone would shift every square cover value.
        exif = in.readString();
        square_cover_url = in.readString();
        square_cover_width = in.readInt();
        square_cover_height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor field for field. Any field added must go into both
        // methods at the same position.
        dest.writeLong(media_id);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(text);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(file_size);
        dest.writeDouble(duration);
        dest.writeString(recommend_cover_url);
        dest.writeInt(recommend_cover_width);
        dest.writeInt(recommend_cover_height);
        // The raw exif string travels in the parcel, but mExifMap does not, so a receiver that
        // needs the map must build and set it again.
        dest.writeString(exif);
        dest.writeString(square_cover_url);
        dest.writeInt(square_cover_width);
        dest.writeInt(square_cover_height);
    }

    public String getExif() {
        return exif;
    }

    public void setExif(String exif) {
        this.exif = exif;
    }

    /**
     * Returns the stored map itself rather than a copy. It is null unless setExifMap was called on
     * this instance, which includes every instance just rebuilt from a Parcel.
     */
    public HashMap<String, String> getExifMap() {
        return mExifMap;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that map show up
     * through getExifMap.
     */
    public void setExifMap(HashMap<String, String> exifMap) {
        this.mExifMap = exifMap;
    }

    public String getSquare_cover_url() {
        return square_cover_url;
    }

    public void setSquare_cover_url(String square_cover_url) {
        this.square_cover_url = square_cover_url;
    }

    public int getSquare_cover_width() {
        return square_cover_width;
    }

    public void setSquare_cover_width(int square_cover_width) {
        this.square_cover_width = square_cover_width;
    }

    public int getSquare_cover_height() {
        return square_cover_height;
    }

    public void setSquare_cover_height(int square_cover_height) {
        this.square_cover_height = square_cover_height;
    }
}
