/*
 * Reads folder-level summaries and per-folder item lists from the Android MediaStore image and
 * video tables through the ContentResolver of the Context passed in. Summary queries group rows by
 * bucket id by leaving a GROUP BY in the selection. Each resulting cursor row is one folder, with
 * a count(_id) column read by position, and the id, path and name of one sample row serve as its
 * thumbnail. Each public method first runs an image query and, when video is wanted, a matching
 * video query, then folds the video results into the image results with accumulateBucket or
 * appends them. getAllBuckets also reorders the combined list so that Camera, 100MEDIA,
 * Screenshots and DCIM folders lead. The class keeps no state, each query opens and closes its own
 * cursor, and query failures are printed and usually surface as null.
 */
package com.renvozo.album2.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * Holds no fields; every method works only from its arguments and the MediaStore rows it reads.
 */
public class BucketUtils {

    /**
     * get all media buckets, camera and screenshot folders first
     *
     * @param context maybe null
     * @param isNeedVideo true will merge video buckets
     * @param isFiterGif passed to the image query, true keeps gif images
     * @return media buckets, maybe null
     */
    public static ArrayList<BucketInfo> getAllBuckets(Context context, boolean isNeedVideo, boolean isFiterGif) {

        // Stays null when there are no image buckets and video was not requested, which is how
        // callers see an empty result.
        ArrayList<BucketInfo> resultList = null;

        // isFiterGif is passed straight through and only decides whether gif rows are excluded
        // from the image query.
        ArrayList<BucketInfo> imageBuckets = queryImageBuckets(context, isFiterGif);

        // Operator precedence makes this (images non-empty) || isNeedVideo, so with videos
        // requested the video query still runs even when the image query returned null or nothing.
        if (imageBuckets != null && imageBuckets.size() != 0 || isNeedVideo) {
            if (!isNeedVideo) {
                resultList = sortBuckets(imageBuckets);
            } else {
                ArrayList<BucketInfo> videoList = queryVideoBuckets(context);
                // With no videos the image list is only sorted; sortBuckets passes null through,
                // so null images and no videos give a null result.
                if (videoList == null || videoList.size() == 0) {
                    resultList = sortBuckets(imageBuckets);
                } else {
                    // Merging changes image BucketInfo objects in place, so imageBuckets and the
                    // merged list share those objects.
                    ArrayList<BucketInfo> mediaBucketList = mergeBuckets(imageBuckets, videoList);
                    resultList = sortBuckets(mediaBucketList);
                }
            }
        }

        return resultList;
    }

    /**
     * Sorts the given list in place and returns the same reference; a null list or one with fewer
     * than two entries comes back untouched.
     */
    private static ArrayList<BucketInfo> sortBuckets(ArrayList<BucketInfo> mediaBucketList) {

        if (mediaBucketList != null && mediaBucketList.size() > 1) {
            // A LinkedHashSet keeps insertion order and drops entries equal to one already added,
            // so the priority passes below can add freely and the last pass appends only what is
            // left; BucketInfo.equals and hashCode decide what counts as a duplicate, and equal
            // buckets collapse to the first one added.
            LinkedHashSet<BucketInfo> set = new LinkedHashSet<BucketInfo>();
            // Ordering uses String.compareTo, which is case-sensitive, so uppercase names such as
            // DCIM sort before lowercase ones; a null entry or null name compares as equal to
            // anything.
            Collections.sort(mediaBucketList, new Comparator<BucketInfo>() {
                @Override
                public int compare(BucketInfo lhs, BucketInfo rhs) {
                    if (lhs != null && rhs != null && lhs.getBucketName() != null
                            && rhs.getBucketName() != null) {
                        return lhs.getBucketName().compareTo(rhs.getBucketName());
                    } else {
                        return 0;
                    }
                }
            });
            // Priority passes run in this order: Camera or 相册, then 100MEDIA, then Screenshots or
            // 截屏, then DCIM, where Camera and Screenshots match exactly and 100MEDIA and DCIM
            // ignore case. Example: sorted names [Camera, DCIM, Screenshots, a, b] come out as
            // [Camera, Screenshots, DCIM, a, b].
            for (int i = 0; i < mediaBucketList.size(); i++) {
                String bn = mediaBucketList.get(i).getBucketName();
                if (!TextUtils.isEmpty(bn) && (bn.equals("Camera") || bn.equals("相册"))) {
                    set.add(mediaBucketList.get(i));
                }
            }
            for (int i = 0; i < mediaBucketList.size(); i++) {
                String bn = mediaBucketList.get(i).getBucketName();
                if (!TextUtils.isEmpty(bn) && bn.equalsIgnoreCase("100MEDIA")) {
                    set.add(mediaBucketList.get(i));
                }
            }
            for (int i = 0; i < mediaBucketList.size(); i++) {
                String bn = mediaBucketList.get(i).getBucketName();
                if (!TextUtils.isEmpty(bn) && (bn.equals("Screenshots") || bn.equals("截屏"))) {
                    set.add(mediaBucketList.get(i));
                }
            }
            for (int i = 0; i < mediaBucketList.size(); i++) {
                String bn = mediaBucketList.get(i).getBucketName();
                if (!TextUtils.isEmpty(bn) && bn.equalsIgnoreCase("DCIM")) {
                    set.add(mediaBucketList.get(i));
                }
            }
            // Everything not placed by a priority pass follows in the name-sorted order from the
            // Collections.sort above.
            for (int i = 0; i < mediaBucketList.size(); i++) {
                if (!set.contains(mediaBucketList.get(i))) {
                    set.add(mediaBucketList.get(i));
                }
            }
            // The list is refilled from the set instead of being replaced, so the caller's own
            // list object ends up holding the new order without duplicates.
            mediaBucketList.clear();
            mediaBucketList.addAll(set);
        }
        return mediaBucketList;
    }

    /**
     * video buckets equal to an image bucket are folded into it, the others are appended
     */
    private static ArrayList<BucketInfo> mergeBuckets(ArrayList<BucketInfo> imageBuckets,
            ArrayList<BucketInfo> videoBuckets) {
        // The result starts as a copy of the image list but holds the same objects, so folding a
        // video bucket into an image bucket below also updates the entry already in toMerge.
        ArrayList<BucketInfo> toMerge = new ArrayList<BucketInfo>();
        toMerge.addAll(imageBuckets);
        for (int i = 0; i < videoBuckets.size(); i++) {
            // Example: an image bucket with count 3 and a video bucket equal to it with count 2
            // leave one entry with count 5; a video bucket that matches nothing is appended with
            // its own count.
            if (!mergeBucketInto(imageBuckets, videoBuckets.get(i))) {
                toMerge.add(videoBuckets.get(i));
            }
        }
        return toMerge;
    }

    /**
     * Finds the first element of oldBuckets that equals newBucket by BucketInfo.equals, adds
     * newBucket into it and returns true; returns false and changes nothing when none matches, and
     * only the first match is updated.
     */
    private static boolean mergeBucketInto(ArrayList<BucketInfo> oldBuckets, BucketInfo newBucket) {
        boolean found = false;
        for (int i = 0; i < oldBuckets.size(); i++) {
            if (oldBuckets.get(i).equals(newBucket)) {
                accumulateBucket(oldBuckets.get(i), newBucket);
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The count always adds up, but the modified time and thumbnail fields switch to newBucket
     * only when it is strictly newer, so on a tie the old thumbnail stays. Example: old count 4 at
     * time 100 and new count 2 at time 250 give count 6, time 250 and the new thumbnail.
     */
    private static void accumulateBucket(BucketInfo oldBucket, BucketInfo newBucket) {
        oldBucket.setCount(oldBucket.getCount() + newBucket.getCount());
        if (newBucket.getModifiedTime() > oldBucket.getModifiedTime()) {
            oldBucket.setModifiedTime(newBucket.getModifiedTime());
            oldBucket.setThumbName(newBucket.getThumbName());
            oldBucket.setThumbPath(newBucket.getThumbPath());
            oldBucket.setThumbUri(newBucket.getThumbUri());
        }
    }

    /**
     * query image buckets from media provider
     */
    private static ArrayList<BucketInfo> queryImageBuckets(Context context, boolean isFiterGif) {
        // A null context or resolver yields null, which getAllBuckets treats like an empty result.
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        // count(_id) aggregates each bucket group; the other columns come from one row of the
        // group that SQLite picks, and that row supplies the bucket's thumbnail uri, path and
        // name.
        final String[] IMAGE_PROJECTION = new String[]{
                Images.ImageColumns._ID, // 0
                Images.ImageColumns.DATE_MODIFIED, // 1 修改日期
                Images.ImageColumns.DISPLAY_NAME, // 2 图片名
                Images.ImageColumns.DATA,
                Images.ImageColumns.BUCKET_ID,
                Images.ImageColumns.BUCKET_DISPLAY_NAME, // 5 所属目录
                "count(" + Images.ImageColumns._ID + ")",
        };

        // the selection closes the provider's WHERE parenthesis to append a GROUP BY
        String sel = isFiterGif
                ? Images.Media.SIZE + ">0 AND " + Images.Media.MIME_TYPE + "!=?"
                + ") GROUP BY (" + Images.Media.BUCKET_ID
                : Images.Media.SIZE + ">0 AND " + Images.Media.MIME_TYPE + "!=? and "
                + Images.Media.MIME_TYPE + "!=?"
                + ") GROUP BY (" + Images.Media.BUCKET_ID;

        // One argument per != placeholder, in order; the false branch needs the gif value as an
        // extra argument to match its second placeholder.
        String selArgs[] = isFiterGif
                ? new String[]{"image/vnd.wap.wbmp"}
                : new String[]{"image/gif", "image/vnd.wap.wbmp"};

        // The provider orders by folder name, but getAllBuckets reorders everything in sortBuckets
        // afterwards.
        final String sortOrder = Images.Media.BUCKET_DISPLAY_NAME;

        ArrayList<BucketInfo> buckets = null;
        Cursor cursor = null;
        try {
            // The projection contains an aggregate and the selection carries GROUP BY, so each
            // returned row describes one bucket rather than one image.
            cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, sel,
                    selArgs, sortOrder);

            // A null cursor leaves buckets null, while a non-null cursor with no rows yields an
            // empty list.
            if (cursor != null) {
                buckets = new ArrayList<BucketInfo>();
                while (cursor.moveToNext()) {
                    long imageId = cursor.getLong(cursor
                            .getColumnIndex(Images.ImageColumns._ID));
                    String displayName = cursor.getString(cursor
                            .getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                    long bucketId = cursor.getLong(cursor
                            .getColumnIndex(Images.ImageColumns.BUCKET_ID));
                    String bucketName = cursor.getString(cursor
                            .getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    // The aggregate column has no constant name, so it is read by position: index
                    // 6 is its place in IMAGE_PROJECTION and must change whenever that array
                    // changes.
                    int count = cursor.getInt(6);
                    String path = cursor.getString(cursor
                            .getColumnIndex(Images.ImageColumns.DATA));
                    // parentPath is the folder of the sample file, e.g. /sdcard/DCIM/Camera for
                    // /sdcard/DCIM/Camera/a.jpg.
                    String parentPath = getParentPath(path);
                    long modifiedTime = cursor.getLong(cursor
                            .getColumnIndex(Images.ImageColumns.DATE_MODIFIED));
                    // The thumbnail uri is the content uri of the sample image row, e.g.
                    // EXTERNAL_CONTENT_URI with /42 appended for id 42.
                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);

                    // The constructor gets the sample file's name and path, the bucket id and
                    // name, the folder and the item count.
                    BucketInfo bucket = new BucketInfo(displayName, path, bucketId,
                            bucketName, parentPath, count);

                    bucket.setThumbUri(imageUri);
                    bucket.setModifiedTime(modifiedTime);
                    buckets.add(bucket);
                }
            }
        } catch (Exception exp) {
            // Any failure discards the rows already read and returns null rather than a partial
            // list.
            exp.printStackTrace();
            buckets = null;
        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return buckets;
    }

    /**
     * query video buckets from media provider
     */
    private static ArrayList<BucketInfo> queryVideoBuckets(Context context) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        // DURATION sits at index 6 here, which pushes count(_id) to index 7.
        final String[] VIDEO_PROJECTION = new String[]{
                Video.VideoColumns._ID, // 0
                Video.VideoColumns.DATE_MODIFIED, // 1 修改日期
                Video.VideoColumns.DISPLAY_NAME, // 2
                Video.VideoColumns.DATA,
                Video.VideoColumns.BUCKET_ID,
                Video.VideoColumns.BUCKET_DISPLAY_NAME,
                Video.VideoColumns.DURATION, // 6 视频时长
                "count(" + Video.VideoColumns._ID + ")",
        };

        // MIME values are written into the SQL text instead of bound as arguments, which is why
        // selArgs below is empty.
        final String[] VideoExtensions = new String[]{"video/mp4", "video/3gp", "video/3gpp", "video/ext-mp4"};
        StringBuilder custMimetype = new StringBuilder(Video.VideoColumns.MIME_TYPE);
        custMimetype.append(" IN (");
        for (String extension : VideoExtensions) {
            custMimetype.append("'").append(extension).append("',");
        }
        // Drops the comma after the last value, so with these four types the clause reads IN
        // ('video/mp4','video/3gp','video/3gpp','video/ext-mp4') and a positive-duration test
        // follows.
        custMimetype.deleteCharAt(custMimetype.length() - 1);
        custMimetype.append(") and ").append(Video.Media.DURATION).append(">").append("0");

        // The trailing GROUP BY is left without its closing parenthesis, which the provider
        // supplies when it wraps the selection, giving one row per video bucket.
        String sel = custMimetype.toString()
                + " ) GROUP BY (" + Video.Media.BUCKET_ID;

        String selArgs[] = new String[]{};

        // Ordering by title affects only the order of the bucket rows, and getAllBuckets re-sorts
        // them by name anyway.
        final String sortOrder = Video.Media.TITLE;

        ArrayList<BucketInfo> buckets = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, sel,
                    selArgs, sortOrder);
            if (cursor != null) {
                buckets = new ArrayList<BucketInfo>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor
                            .getColumnIndex(Video.VideoColumns._ID));
                    String displayName = cursor.getString(cursor
                            .getColumnIndex(Video.VideoColumns.DISPLAY_NAME));
                    long bucketId = cursor.getLong(cursor
                            .getColumnIndex(Video.VideoColumns.BUCKET_ID));
                    String bucketName = cursor.getString(cursor
                            .getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    // Index 7 is count(_id) in VIDEO_PROJECTION, the number of matching videos in
                    // this bucket.
                    int count = cursor.getInt(7);
                    String path = cursor.getString(cursor
                            .getColumnIndex(Video.VideoColumns.DATA));
                    String parentPath = getParentPath(path);
                    // The thumbnail uri points at the video row the group returned, under the
                    // video table's content uri.
                    Uri thumbUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    long modifiedTime = cursor.getLong(cursor
                            .getColumnIndex(Video.VideoColumns.DATE_MODIFIED));

                    BucketInfo bucket = new BucketInfo(displayName, path, bucketId,
                            bucketName, parentPath, count);
                    bucket.setModifiedTime(modifiedTime);
                    bucket.setThumbUri(thumbUri);
                    buckets.add(bucket);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            // As with images, a failure returns null and no partial list.
            buckets = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return buckets;
    }

    /**
     * @param context
     * @param argPath
     * @param containsVideo containsVideo
     * @return BucketInfo{@link BucketInfo}  maybe null
     */
    public static BucketInfo getBucketByPath(Context context, String argPath, boolean containsVideo) {
        // The image result is the base; a video bucket for the same folder is added into it, or
        // used alone when no image bucket exists, and with containsVideo false videos are never
        // queried.
        BucketInfo imageBucket = queryImageBucketByPath(context, argPath);
        if (containsVideo) {
            BucketInfo videoBucket = queryVideoBucketByPath(context, argPath);
            if (videoBucket != null) {
                if (imageBucket == null) {
                    imageBucket = videoBucket;
                } else {
                    // Neither path query calls setModifiedTime, so the time comparison inside
                    // accumulateBucket sees whatever BucketInfo holds without it; the counts still
                    // add up.
                    accumulateBucket(imageBucket, videoBucket);
                }

            }
        }
        return imageBucket;
    }

    /**
     * Returns at most one bucket, built from the first grouped row of video files directly inside
     * argPath, or null on null input, no match or failure.
     */
    private static BucketInfo queryVideoBucketByPath(Context context, String argPath) {
        if (argPath == null || context == null) {
            return null;
        }

        BucketInfo bucketInfo = null;
        Cursor mediaCursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        // There is no DATE_MODIFIED here, so DURATION is index 5 and count(_id) index 6.
        final String[] VIDEO_PROJECTION = new String[]{
                Video.VideoColumns._ID, // 0
                Video.VideoColumns.DISPLAY_NAME, // 1
                Video.VideoColumns.DATA,
                Video.VideoColumns.BUCKET_ID,
                Video.VideoColumns.BUCKET_DISPLAY_NAME,
                Video.VideoColumns.DURATION, // 5 视频时长
                "count(" + Video.VideoColumns._ID + ")",
        };
        // Matches files whose path starts with argPath plus a slash but not those with a further
        // slash, so only files directly in the folder, and only videos with positive duration.
        String sel = MediaStore.Video.Media.DATA + " LIKE ? AND "
                + MediaStore.Video.Media.DATA + " NOT LIKE ? AND "
                + Video.Media.DURATION + ">0 " + ") GROUP BY ("
                + Video.Media.BUCKET_ID;

        // Example with argPath /sdcard/Pictures: /sdcard/Pictures/v.mp4 matches the first pattern
        // and not the second, so it counts, while /sdcard/Pictures/trip/v.mp4 matches both and is
        // left out. argPath must not end in a slash, or the patterns would need a double slash.
        String selArgs[] = {
                argPath + "/%",
                argPath + "/%/%",
        };

        final String sortOrder = Video.Media.TITLE;
        try {
            mediaCursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, sel, selArgs, sortOrder);
            // Returning inside try still runs the finally block; the cursor is null there, so
            // nothing is closed.
            if (mediaCursor == null) {
                return null;
            }
            // Only the first group row is read; if the folder's direct files carried several
            // bucket ids, the others would be ignored.
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
                long bucketId = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns.BUCKET_ID));
                // count(_id) at index 6 is the number of direct video files in that bucket.
                int count = mediaCursor.getInt(6);
                Uri thumbUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                bucketInfo = new BucketInfo(displayName, path, bucketId, bucketName, parentPath, count);
                bucketInfo.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            // Failures are printed, and the method returns whatever bucketInfo holds at that
            // point, normally null.
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }

        return bucketInfo;
    }

    /**
     * Same folder-only pattern as the video version but with no size, MIME or duration filter, so
     * every image row directly in argPath counts.
     */
    private static BucketInfo queryImageBucketByPath(Context context, String argPath) {
        if (argPath == null || context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        BucketInfo mediaBucket = null;
        // Five named columns come before the aggregate, so count(_id) is index 5.
        final String[] IMAGE_PROJECTION = new String[]{
                Images.ImageColumns._ID, // 0
                Images.ImageColumns.DISPLAY_NAME, // 1 图片名
                Images.ImageColumns.DATA,
                Images.ImageColumns.BUCKET_ID,
                Images.ImageColumns.BUCKET_DISPLAY_NAME, // 4 所属目录
                "count(" + Images.ImageColumns._ID + ")",
        };

        String sel = MediaStore.Images.Media.DATA + " LIKE ? AND "
                + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                + ") GROUP BY (" + Images.Media.BUCKET_ID;

        String selArgs[] = {
                argPath + "/%",
                argPath + "/%/%",
        };

        final String sortOrder = Images.Media.BUCKET_DISPLAY_NAME;
        Cursor mediaCursor = null;
        try {
            mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, sel, selArgs, sortOrder);
            if (mediaCursor == null) {
                return null;
            }
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                long bucketId = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns.BUCKET_ID));
                // Index 5 is count(_id) of IMAGE_PROJECTION above.
                int count = mediaCursor.getInt(5);
                Uri thumbUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                mediaBucket = new BucketInfo(displayName, path, bucketId, bucketName, parentPath, count);
                mediaBucket.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return mediaBucket;
    }

    /**
     * Same image-then-video combination as getBucketByPath, but the Dir queries also read
     * DATE_MODIFIED, so accumulateBucket can pick the newer thumbnail; e.g. image time 100 and
     * video time 300 keep the video thumbnail.
     */
    public static BucketInfo getBucketByDir(Context context, String argPath, boolean containsVideo) {

        BucketInfo imageBucket = queryImageBucketByDir(context, argPath);
        if (containsVideo) {
            BucketInfo videoBucket = queryVideoBucketByDir(context, argPath);
            if (videoBucket != null) {
                if (imageBucket == null) {
                    imageBucket = videoBucket;
                } else {
                    accumulateBucket(imageBucket, videoBucket);
                }

            }
        }
        return imageBucket;
    }

    /**
     * Folder-only video lookup like queryVideoBucketByPath, plus the modified time of the sample
     * row.
     */
    private static BucketInfo queryVideoBucketByDir(Context context, String argPath) {
        if (argPath == null || context == null) {
            return null;
        }
        BucketInfo bucketInfo = null;
        Cursor mediaCursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        final String[] VIDEO_PROJECTION = new String[]{
                Video.VideoColumns._ID, // 0
                Video.VideoColumns.DATE_MODIFIED, // 1 修改日期
                Video.VideoColumns.DISPLAY_NAME, // 2
                Video.VideoColumns.DATA,
                Video.VideoColumns.BUCKET_ID,
                Video.VideoColumns.BUCKET_DISPLAY_NAME,
                Video.VideoColumns.DURATION, // 6 视频时长
                "count(" + Video.VideoColumns._ID + ")",
        };

        // Same LIKE and NOT LIKE pair as the path query: direct children of argPath only, videos
        // with duration above zero, grouped by bucket.
        String sel = MediaStore.Video.Media.DATA + " LIKE ? AND "
                + MediaStore.Video.Media.DATA + " NOT LIKE ? and "
                + Video.Media.DURATION + ">0 " + ") GROUP BY ("
                + Video.Media.BUCKET_ID;

        String selArgs[] = {
                argPath + "/%",
                argPath + "/%/%",
        };

        final String sortOrder = Video.Media.TITLE;

        try {
            mediaCursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, sel, selArgs, sortOrder);
            if (mediaCursor == null) {
                return null;
            }
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
                long bucketId = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns.BUCKET_ID));
                // DATE_MODIFIED at index 1 shifts count(_id) to index 7 here.
                int count = mediaCursor.getInt(7);
                Uri thumbUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                long modifiedTime = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns.DATE_MODIFIED));
                bucketInfo = new BucketInfo(displayName, path, bucketId, bucketName, parentPath, count);
                bucketInfo.setModifiedTime(modifiedTime);
                bucketInfo.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return bucketInfo;
    }

    /**
     * Folder-only image lookup that also skips zero-size rows and reads the modified time.
     */
    private static BucketInfo queryImageBucketByDir(Context context, String argPath) {
        if (argPath == null || context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }
        BucketInfo mediaBucket = null;
        final String[] IMAGE_PROJECTION = new String[]{
                Images.ImageColumns._ID, // 0
                Images.ImageColumns.DATE_MODIFIED, // 1 修改日期
                Images.ImageColumns.DISPLAY_NAME, // 2 图片名
                Images.ImageColumns.DATA,
                Images.ImageColumns.BUCKET_ID,
                Images.ImageColumns.BUCKET_DISPLAY_NAME, // 5 所属目录
                "count(" + Images.ImageColumns._ID + ")",
        };

        // Size above zero keeps empty image rows out of both the count and the sample row.
        String sel = Images.Media.SIZE + ">0 AND "
                + MediaStore.Images.Media.DATA + " LIKE ? AND "
                + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                + ") GROUP BY (" + Images.Media.BUCKET_ID;

        String selArgs[] = {
                argPath + "/%",
                argPath + "/%/%",
        };

        final String sortOrder = Images.Media.BUCKET_DISPLAY_NAME;
        Cursor mediaCursor = null;
        try {
            mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, sel, selArgs, sortOrder);
            if (mediaCursor == null) {
                return null;
            }
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                long bucketId = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns.BUCKET_ID));
                // Index 6 is count(_id) in this projection, one higher than in
                // queryImageBucketByPath because DATE_MODIFIED is added.
                int count = mediaCursor.getInt(6);
                Uri thumbUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                long modifiedTime = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED));
                mediaBucket = new BucketInfo(displayName, path, bucketId, bucketName, parentPath, count);
                mediaBucket.setModifiedTime(modifiedTime);
                mediaBucket.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return mediaBucket;
    }

    /**
     * Looks up one bucket by MediaStore bucket id instead of by path; images and videos are
     * combined as in getBucketByPath.
     */
    public static BucketInfo getBucketById(Context context, long bid, boolean containsVideo) {
        BucketInfo imageBucket = queryImageBucketById(context, bid);
        if (containsVideo) {
            BucketInfo videoBucket = queryVideoBucketById(context, bid);
            if (videoBucket != null) {
                if (imageBucket == null) {
                    imageBucket = videoBucket;
                } else {
                    accumulateBucket(imageBucket, videoBucket);
                }

            }
        }

        return imageBucket;
    }

    /**
     * Counts videos with positive duration in bucket bid; there is no MIME filter here, unlike
     * queryVideoBuckets.
     */
    private static BucketInfo queryVideoBucketById(Context context, long bid) {
        BucketInfo bucketInfo = null;
        Cursor mediaCursor = null;
        if (context == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        // BUCKET_ID is not projected because the id is already known; DURATION at 5 leaves
        // count(_id) at 6.
        final String[] VIDEO_PROJECTION = new String[]{
                Video.VideoColumns._ID, // 0
                Video.VideoColumns.DATE_MODIFIED, // 1 修改日期
                Video.VideoColumns.DISPLAY_NAME, // 2
                Video.VideoColumns.DATA,
                Video.VideoColumns.BUCKET_DISPLAY_NAME,
                Video.VideoColumns.DURATION, // 5 视频时长
                "count(" + Video.VideoColumns._ID + ")",
        };
        // Filtering on one bucket id while still grouping by it leaves the cursor with at most one
        // row, whose count is the bucket's video total.
        String sel = Video.VideoColumns.BUCKET_ID + " = ? and "
                + Video.Media.DURATION + ">0 "
                + ") GROUP BY (" + Video.Media.BUCKET_ID;

        // The id is bound as its decimal string, e.g. 1234 becomes "1234".
        String selArgs[] = {
                bid + "",
        };
        final String sortOrder = Video.Media.TITLE;

        try {
            mediaCursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, sel, selArgs, sortOrder);
            if (mediaCursor == null) {
                return null;
            }
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Video.VideoColumns.BUCKET_DISPLAY_NAME));
                int count = mediaCursor.getInt(6);
                final Uri thumbUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                long modifiedTime = mediaCursor.getLong(mediaCursor.getColumnIndex(Video.VideoColumns.DATE_MODIFIED));
                // The caller's bid is stored as the bucket id because the cursor does not return
                // it.
                bucketInfo = new BucketInfo(displayName, path, bid, bucketName, parentPath, count);
                bucketInfo.setModifiedTime(modifiedTime);
                bucketInfo.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return bucketInfo;
    }

    /**
     * Image counterpart keyed by bucket id; rows of zero size are not counted.
     */
    private static BucketInfo queryImageBucketById(Context context, long argId) {
        BucketInfo mediaBucket = null;
        if (context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        final String[] IMAGE_PROJECTION = new String[]{
                Images.ImageColumns._ID, // 0
                Images.ImageColumns.DATE_MODIFIED, // 1 修改日期
                Images.ImageColumns.DISPLAY_NAME, // 2 图片名
                Images.ImageColumns.DATA,
                Images.ImageColumns.BUCKET_DISPLAY_NAME, // 4 所属目录
                "count(" + Images.ImageColumns._ID + ")",
        };

        String sel = Images.Media.SIZE + ">0 AND "
                + Images.Media.BUCKET_ID + " = ?"
                + ") GROUP BY (" + Images.Media.BUCKET_ID;

        String selArgs[] = {
                argId + "",
        };

        final String sortOrder = Images.Media.BUCKET_DISPLAY_NAME;
        Cursor mediaCursor = null;
        try {
            mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, sel, selArgs, sortOrder);
            if (mediaCursor == null) {
                return null;
            }
            if (mediaCursor.moveToNext()) {
                long id = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns._ID));
                String displayName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                String path = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.DATA));
                String parentPath = getParentPath(path);
                String bucketName = mediaCursor.getString(mediaCursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
                // count(_id) is index 5 because BUCKET_ID is left out of IMAGE_PROJECTION.
                int count = mediaCursor.getInt(5);
                Uri thumbUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                long modifiedTime = mediaCursor.getLong(mediaCursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED));
                mediaBucket = new BucketInfo(displayName, path, argId, bucketName, parentPath, count);
                mediaBucket.setModifiedTime(modifiedTime);
                mediaBucket.setThumbUri(thumbUri);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return mediaBucket;
    }

    /**
     * Returns the items of one bucket as ImageInfo, images first, then videos when asked; without
     * videos the image query order, highest _id first, is kept.
     */
    public static ArrayList<ImageInfo> getImagesInBucket(Context context, long bucketId, boolean containsVideo, boolean isFiterGif) {
        ArrayList<ImageInfo> imageInfos = queryImagesInBucket(context, bucketId, isFiterGif);
        if (containsVideo) {
            ArrayList<ImageInfo> videoInfos = queryVideosInBucket(context, bucketId);
            // When the image query returns null, the video list is returned as it is, still in its
            // query order and unsorted.
            if (imageInfos == null) {
                imageInfos = videoInfos;
            } else {
                imageInfos.addAll(videoInfos);
                // The combined list is ordered by getSize, largest first; Collections.sort is
                // stable, so items of equal size keep images ahead of videos, each in id order.
                Collections.sort(imageInfos,
                        new Comparator<ImageInfo>() {
                            @Override
                            public int compare(ImageInfo image1, ImageInfo image2) {
                                long image1Size = image1.getSize();
                                long image2Size = image2.getSize();
                                // Comparing instead of subtracting keeps the result correct for
                                // long values whose difference would overflow an int.
                                return image1Size > image2Size ? -1 : (image1Size < image2Size ? 1 : 0);
                            }
                        });
            }
        }

        return imageInfos;
    }

    /**
     * Builds one ImageInfo per qualifying video, with no grouping; returns null on a null context
     * or resolver, or on any failure.
     */
    private static ArrayList<ImageInfo> queryVideosInBucket(Context context, long bucketId) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        final Uri selectUri = Video.Media.EXTERNAL_CONTENT_URI;
        final String[] VIDEO_PROJECTION = new String[]{
                Video.Media.DATE_MODIFIED, // 最后修改日期
                Video.Media.DURATION, // 时长
                Video.Media.BUCKET_ID,
                Video.Media.BUCKET_DISPLAY_NAME,
                Video.Media._ID,
                Video.Media.DATA,
                Video.Media.DISPLAY_NAME,
        };

        // Filters on bucket, the four allowed MIME types, non-zero size and positive duration;
        // Images.Media.SIZE names the same size column that the video table uses.
        String sel = Video.Media.BUCKET_ID + "=? and "
                + Video.Media.MIME_TYPE + " IN ('video/mp4','video/3gp','video/3gpp','video/ext-mp4') and "
                + Images.Media.SIZE + ">? and "
                + Video.Media.DURATION + ">0";

        // Two placeholders and two arguments in order: the bucket id, then 0 for the size
        // threshold.
        String selArgs[] = {String.valueOf(bucketId), "0"};
        // Highest id first.
        final String sortOrder = Video.Media._ID + " DESC";

        ArrayList<ImageInfo> aList = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, sel, selArgs, sortOrder);

            if (cursor != null) {
                aList = new ArrayList<ImageInfo>();

                while (cursor.moveToNext()) {
                    ImageInfo image;
                    String bucketName = cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));
                    long id = cursor.getLong(cursor.getColumnIndex(Video.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(Video.Media.DATA));
                    String displayName = cursor.getString(cursor.getColumnIndex(Video.Media.DISPLAY_NAME));
                    Uri contentUri = ContentUris.withAppendedId(selectUri, id);
                    long duration = cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION));
                    long modifiedTime = cursor.getLong(cursor.getColumnIndex(Video.Media.DATE_MODIFIED));
                    // Uses the constructor that takes a duration; bucketId comes from the
                    // argument, not from the cursor.
                    image = new ImageInfo(bucketId, bucketName, id, displayName, path, contentUri, duration, modifiedTime);
                    aList.add(image);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            // Rows already read are discarded on failure.
            aList = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * Builds one ImageInfo per image in the bucket, always excluding wbmp, excluding gif when
     * isFiterGif is false, and skipping rows of zero size.
     */
    private static ArrayList<ImageInfo> queryImagesInBucket(Context context, long bucketId, boolean isFiterGif) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        final Uri selectUri = Images.Media.EXTERNAL_CONTENT_URI;
        final String[] IMAGE_PROJECTION = new String[]{
                Images.Media.DATE_MODIFIED, // 最后修改日期
                Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME,
                Images.Media._ID, // 图片id
                Images.Media.DATA, // 图片路径
                Images.Media.DISPLAY_NAME,
        };
        // The parentheses around the conditional matter: without them the trailing size clause
        // would attach only to the false branch. Example, isFiterGif true: bucket_id=? and
        // mime_type!=? and _size>? with three arguments.
        String sel = (isFiterGif
                ? Images.Media.BUCKET_ID + "=? and "
                + Images.Media.MIME_TYPE + "!=?"
                : Images.Media.BUCKET_ID + "=? and "
                + Images.Media.MIME_TYPE + "!=? and "
                + Images.Media.MIME_TYPE + "!=?") + " and "
                + Images.Media.SIZE + ">?";

        // Argument order must follow the placeholders: bucket id, then the excluded types, then 0
        // for size.
        String selArgs[] = isFiterGif ? new String[]{String.valueOf(bucketId),
                "image/vnd.wap.wbmp", "0"} : new String[]{String.valueOf(bucketId),
                "image/vnd.wap.wbmp", "image/gif", "0"};
        final String sortOrder = Images.Media._ID + " DESC";

        ArrayList<ImageInfo> aList = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, sel, selArgs, sortOrder);

            if (cursor != null) {
                aList = new ArrayList<ImageInfo>();
                while (cursor.moveToNext()) {
                    ImageInfo image;
                    String bucketName = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));
                    long id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                    String displayName = cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME));
                    Uri contentUri = ContentUris.withAppendedId(selectUri, id);
                    long modifiedTime = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_MODIFIED));
                    // Uses the image constructor without a duration and stores the argument
                    // bucketId.
                    image = new ImageInfo(bucketId, bucketName, id, displayName, path, contentUri, modifiedTime);
                    aList.add(image);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            aList = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * Returns the parent directory of childPath via File.getParent, or null for null or empty
     * input, for a path with no parent such as a.jpg, or on any exception.
     */
    private static String getParentPath(String childPath) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(childPath)) {
                File mFile = new File(childPath);
                result = mFile.getParent();
            }
        } catch (Exception e) {
        }
        return result;
    }
}
