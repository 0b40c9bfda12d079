/*
 * Holds what is known about one font entry, built in or listed online, along with its download
 * state. The name, path, key and description getters return an empty string instead of null. This
 * lets the matching loops in FontListLoader and FontDownloadManager call equals and toLowerCase on
 * them directly. Two entries are equal, and hash alike, when their font names match.
 */
package com.renvozo.meitupic.materialcenter.core.fonts;

/**
 * 在线文字素材的描述
 */
public class FontInfo {
    
    private String fontId;
    private String fontName;
    private String fontPath;
    private String fontUrl;
    private boolean isOnline;

    /**
     * Stored as an int. FontListLoader writes 0, 1 or 3, and isFontDownloaded treats only 1 as
     * downloaded.
     */
    private int downloadState = FontDownloadManager.FontDownloadState.UNDOWNLOADED.ordinal();
    /**
     * prepareFonts sets this to 1 when it finds a partial zip on disk.
     */
    private int downloadProgress = 0;
    private int thumbnailId;
    /**
     * prepareFonts sets this to the path of a downloaded _blue.png thumbnail when one exists.
     */
    private String fontLabel = "";
    /**
     * Display text from formatFileSize, such as "1K" or "2.5M".
     */
    private String fontSize;
    /**
     * Filled with the PostScript name read from a downloaded font file; name lookups also match a
     * case-insensitive substring of it.
     */
    private String fontDescription = "";
    private String downloadStatisticsId;
    private String useStatisticsId;
    private int order;
    private String thumbnailBlue;
    private String thumbnailGray;
    private String thumbnailWhite;
    /**
     * Last segment of the download URL without ".zip". Local files are named from it: key "foo"
     * gives foo.ttf, foo.otf, foo_temp.zip and foo_blue.png.
     */
    private String fontKey;
    /**
     * Only entries tagged "zh", "en" or "tw" survive sortFontsByLanguage.
     */
    private String language;

    public String getFontDescription() {
        return fontDescription == null ? "" : fontDescription;
    }

    public void setFontLabel(String fontLabel) {
        this.fontLabel = fontLabel;
    }

    public void setFontDescription(String fontDescription) {
        this.fontDescription = fontDescription;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFontKey() {
        return fontKey != null ? fontKey : "";
    }

    public void setFontKey(String fontKey) {
        this.fontKey = fontKey;
    }

    public void setThumbnailBlue(String thumbnailBlue) {
        this.thumbnailBlue = thumbnailBlue;
    }

    public void setThumbnailGray(String thumbnailGray) {
        this.thumbnailGray = thumbnailGray;
    }

    public void setThumbnailWhite(String thumbnailWhite) {
        this.thumbnailWhite = thumbnailWhite;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName != null ? fontName : "";
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        return fontPath == null ? "" : fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }


    public void setDownloadStatisticsId(String downloadStatisticsId) {
        this.downloadStatisticsId = downloadStatisticsId;
    }

    public void setUseStatisticsId(String useStatisticsId) {
        this.useStatisticsId = useStatisticsId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the font name alone, matching hashCode.
        return this.fontName.equals(((FontInfo)o).getFontName());
    }

    @Override
    public int hashCode() {
        // Uses the getter, so a missing name hashes as the empty string.
        return getFontName().hashCode();
    }

    @Override
    public String toString() {
        // Meant for logging; fontKey, language, label, description and the white thumbnail are
        // left out.
        return "FontInfo{" +
               "fontId='" + fontId + '\'' +
               ", fontName='" + fontName + '\'' +
               ", fontPath='" + fontPath + '\'' +
               ", fontUrl='" + fontUrl + '\'' +
               ", isOnline=" + isOnline +
               ", fontDownloadState=" + downloadState +
               ", fontDownloadProgress=" + downloadProgress +
               ", fontThumbnailId=" + thumbnailId +
               ", fontSize='" + fontSize + '\'' +
               ", downloadStatisticsId='" + downloadStatisticsId + '\'' +
               ", useStatisticsId='" + useStatisticsId + '\'' +
               ", order=" + order +
               ", fontThumbnailBlue='" + thumbnailBlue + '\'' +
               ", fontThumbnailGray='" + thumbnailGray + '\'' +
               '}';
    }
}
