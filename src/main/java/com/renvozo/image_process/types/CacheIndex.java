/*
 * Tracks one cached image file on disk, with an optional face-data file beside it, and loads both
 * into memory only when asked. An index comes from open, createDelegated, copyOf or a Parcel.
 * saveImage, saveAll, adoptFrom, copyFrom and moveFrom set the loaded flag that both decode
 * helpers check. loadBitmapAsync and loadFaceDataAsync decode on a thread pool and signal a lock
 * condition when they finish. takeBitmap, takeFaceData and release wait on that condition before
 * handing out or freeing the in-memory data, and only the file-level fields travel through a
 * Parcel.
 */
package com.renvozo.image_process.types;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.util.executor.ThreadPool;
import com.renvozo.library.uxkit.util.o.MemoryUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CacheIndex implements Parcelable {

	private static final String logTag = CacheIndex.class.getSimpleName();
	/**
	 * Millisecond timestamp pattern used by buildPpmPath.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.SSS", Locale.getDefault());
	
	private String path;
	/**
	 * When set, the file that actually holds the image: adoptFrom points it at another index's
	 * file instead of copying, and decodeBitmap reads it ahead of path.
	 */
	private String sourcePath;
	/**
	 * True once the image file is known to exist or has been written; while false decodeBitmap
	 * returns null and decodeFaceData reads no file.
	 */
	private boolean loaded = false;
	private boolean delegated = false;
	private int flags = 0;
	private Bundle extras = null;
	
	/**
	 * Set while a background decode is pending, so setBitmap ignores new bitmaps and takeBitmap
	 * and release wait on bitmapReady.
	 */
	private transient volatile boolean bitmapLoading = false;
	private transient Lock bitmapLock = new ReentrantLock();
	private transient Condition bitmapReady = bitmapLock.newCondition();
	private transient NativeBitmap bitmap;
	/**
	 * Image registered in BitmapCache under the NativeBitmap's hash code, kept only on devices
	 * with at least 3072 MB of total memory.
	 */
	private transient Bitmap cachedBitmap;

	private transient FaceData faceData = null;
	private transient InterPoint interPoint = null;
	private transient volatile boolean faceDataLoading = false;
	private transient Lock faceLock = new ReentrantLock();
	private transient Condition faceReady = faceLock.newCondition();
	
	private CacheIndex() {}
	
	/**
	 * The existence of the file at path decides loaded; if the check throws, the error is logged
	 * and loaded stays false.
	 */
	public static CacheIndex open(String path) {

		CacheIndex index = new CacheIndex();
		index.path = path;
		index.delegated = isDelegatedPath(path);
		try {
			index.loaded = (new File(path)).exists();
		}
		catch (Throwable e) {
			Debug.logThrowable(logTag, e);
		}
		return index;
	}
	
	public String getPath() { return path; }
	public boolean isLoaded() { return loaded; }
	public boolean isDelegated() { return delegated; }
	public int getFlags() { return flags; }
	public Bundle getExtras() { return extras; }

	public void addFlags(int f) { flags |= f; }
	public void setExtras(Bundle b) { extras = b; }
	public void setExtrasCopy(Bundle b) { if(b != null) extras = new Bundle(b); }

	/**
	 * True only when every bit of f is set: flags 0b0110 with f 0b0010 gives true, with f 0b0011
	 * gives false, and f of 0 always gives true.
	 */
	public boolean hasFlag(int f) {

		return (flags & f) == f;
	}
	
	/**
	 * Equality is by path, and an index with a null or empty path equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof CacheIndex && !TextUtils.isEmpty(path)) {
			return path.equals(((CacheIndex)o).path);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return path != null ? path.hashCode() : 0;
	}

	/**
	 * Gives pathPrefix/cache_yyyy_MM_dd_HH_mm_ss.SSS.ppm in the default locale; two calls in the
	 * same millisecond produce the same name.
	 */
	public static String buildPpmPath(String pathPrefix) {
		
		String dateTime = timeFormat.format(new Date());
		return pathPrefix + File.separator + "cache_" + dateTime + ".ppm";
	}
	
	/**
	 * With safely true and a sourcePath, the data sits beside the source file; otherwise beside
	 * path, so /c/img.ppm gives /c/img.ppm.facedata. Returns null when both paths are empty.
	 */
	private String getFaceDataPath(boolean safely) {
		
		String dataPath = null;
		if(!TextUtils.isEmpty(path) || !TextUtils.isEmpty(sourcePath)) {
			
			if(!TextUtils.isEmpty(sourcePath) && safely) {
				dataPath = sourcePath + ".facedata";
			}
			else {
				dataPath = path + ".facedata";
			}
		}
		return dataPath;
	}
	
	/**
	 * The .delegated suffix lets isDelegatedPath recognise the result; loaded stays false and no
	 * file is touched.
	 */
	public static CacheIndex createDelegated(String cp) {
		CacheIndex index = new CacheIndex();
		index.path = cp + ".delegated";
		index.delegated = true;
		return index;
	}
	
	/**
	 * The marker may appear anywhere in the path, not only at the end.
	 */
	public static boolean isDelegatedPath(String path) {
		return !TextUtils.isEmpty(path) && path.contains(".delegated");
	}
	
	/**
	 * The copy shares the same bitmap, face data and interpolation point objects as the source
	 * rather than copies of them. Extras get a fresh Bundle, and both bundles get this class's
	 * loader before putAll so parcelled values can resolve their classes.
	 */
	public static CacheIndex copyOf(CacheIndex source) {
		
		CacheIndex copy = new CacheIndex();
		copy.path = source.path;
		copy.sourcePath = source.sourcePath;
		copy.loaded = source.loaded;
		copy.delegated = source.delegated;
		copy.flags = source.flags;
		copy.extras = source.extras;
		if(source.extras != null) {
			copy.extras = new Bundle();
			copy.extras.setClassLoader(CacheIndex.class.getClassLoader());
			source.extras.setClassLoader(CacheIndex.class.getClassLoader());
			copy.extras.putAll(source.extras);
		}
		else {
			copy.extras = source.extras;
		}
		copy.bitmapLoading = source.bitmapLoading;
		copy.bitmap = source.bitmap;
		copy.faceData = source.faceData;
		copy.interPoint = source.interPoint;
		return copy;
	}
	
	/**
	 * Keeps the existing bitmap while a background load runs or when the new one is not valid;
	 * returns this for chaining.
	 */
	public CacheIndex setBitmap(NativeBitmap bitmap) {
		
		if(!bitmapLoading) {
			if(BitmapHelper.isValid(bitmap))
				this.bitmap = bitmap;
		}
		return this;
	}
	
	/**
	 * A null fd is ignored, but a null ip replaces any stored points.
	 */
	public CacheIndex setFaceData(FaceData fd, InterPoint ip) {
		
		if(!faceDataLoading && fd != null) {
			faceData = fd;
			interPoint = ip;
		}
		return this;
	}
	
	/**
	 * Writes only when nothing is on disk yet, so an already loaded index returns true without
	 * writing. The result is loaded after the attempt: an empty path, an invalid bitmap or a
	 * failed write give false.
	 */
	public boolean saveImage(NativeBitmap bitmap) {
		
		boolean ret = true;
		if(TextUtils.isEmpty(path)) {
			ret = false;
		}
		else {
			if(!loaded && BitmapHelper.isValid(bitmap)) {
				
				// The file at path will now hold its own data, so an adopted source must stop
				// being read.
				sourcePath = null;
				MemoryUtil.createDirectory(FileUtils.getParentDirectory(path));
				try {
					ret = CacheUtil.image2cache(bitmap, path);
					if (ret) {loaded = true;}
				}
				catch (Exception ex) {

					ex.printStackTrace();
					Debug.logThrowable(logTag, ex);
				}
			}
			ret = loaded;
		}
		return ret;
	}
	
	/**
	 * Face data is written beside path; a failure there is only logged and does not change the
	 * returned flag.
	 */
	public boolean saveAll(NativeBitmap bitmap, FaceData fd) {
		
		if(saveImage(bitmap)) {

			MemoryUtil.createDirectory(FileUtils.getParentDirectory(path));
			try {
				CacheUtil.faceData2Cache(fd, getFaceDataPath(false));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Debug.logThrowable(logTag, ex);
			}
		}
		return loaded;
	}
	
	/**
	 * Frees memory first, waiting for any running loads, then deletes the image and face-data
	 * files at path. Files under an adopted sourcePath are left in place, and loaded becomes false
	 * even if deletion throws.
	 */
	public void clear() {
		
		try {
			release();
			
			File file = new File(path);
			if (file.exists() && file.isFile()) {
			    file.delete();
			}
			
			String dataPath = getFaceDataPath(false);
			if(!TextUtils.isEmpty(dataPath)) {
				
				file = new File(dataPath);
				if (file.exists() && file.isFile()) {
				    file.delete();
				}
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
			Debug.logThrowable(logTag, ex);
		}
		loaded = false;
	}
	
	/**
	 * Takes over ci's data without copying. sourcePath follows ci's own source when it has one, so
	 * chained adoptions resolve to the real file; an unloaded ci changes nothing.
	 */
	public boolean adoptFrom(CacheIndex ci) {
		
		if(ci.isLoaded()) {

			sourcePath = !TextUtils.isEmpty(ci.sourcePath) ? ci.sourcePath : ci.path;
			loaded = true;
			flags = ci.flags;
		}
		return loaded;
	}
	
	/**
	 * Copies ci's real data file, its sourcePath if set, else its path, to this path. A failed
	 * copy returns false and leaves this index unchanged.
	 */
	public boolean copyFrom(CacheIndex ci) {
		
		if(ci.isLoaded()) {
			
			File srcFile = new File(ci.getPath());
			File dstFile = new File(path);
			try {
				FileUtils.copyFile(TextUtils.isEmpty(ci.sourcePath) ? srcFile : new File(ci.sourcePath), dstFile);
			}
			catch (Exception e) {
				Debug.logThrowable(logTag, e);
				return false;
			}
			sourcePath = null;
			loaded = true;
			flags = ci.flags;
		}
		return loaded;
	}
	
	/**
	 * Renames the file at ci's path onto this path, so loaded becomes whatever renameTo returns;
	 * ci's sourcePath is not consulted.
	 */
	public boolean moveFrom(CacheIndex ci) {
		
		if(ci.isLoaded()) {
			
			File srcFile = new File(ci.getPath());
			File dstFile = new File(path);
			try {
				loaded = srcFile.renameTo(dstFile);
				if(loaded)
					flags = ci.flags;
			}
			catch (Exception e) {
				Debug.logThrowable(logTag, e);
				return false;
			}
		}
		return loaded;
	}
	
	/**
	 * The flag is set before the task is submitted, so repeat calls, takeBitmap and release treat
	 * the load as pending even before it starts.
	 */
	public void loadBitmapAsync() {
		
		if(!bitmapLoading && !BitmapHelper.isValid(bitmap)) {
			bitmapLoading = true;
		
			ThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					
					try {	
						bitmapLoading = true;
						bitmap = decodeBitmap();
						// Registering the image under the NativeBitmap's hash code lets release
						// and takeBitmap find the cache entry again.
						if(MemoryUtil.getTotalMemoryMb() >= 3072) {
							
							cachedBitmap = bitmap.getImage();
							BitmapCache.getInstance().put(cachedBitmap, bitmap.hashCode());
						}
					}
					catch (Exception ex) {

						Debug.logThrowable(logTag, ex);
					}
					finally {
						
						// Clearing the flag before signalling lets a woken or timed-out waiter
						// leave its loop.
						bitmapLoading = false;
						if(bitmapLock != null && bitmapReady != null) {
							
							bitmapLock.lock();
							try {
								bitmapReady.signal();
							}
							finally {
								bitmapLock.unlock();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * faceDataLoading is set only inside the task, so until it starts takeFaceData and release do
	 * not wait, and takeFaceData decodes on the calling thread.
	 */
	public void loadFaceDataAsync() {
		
		if(!faceDataLoading && faceData == null) {
		
			ThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						faceDataLoading = true;
						faceData = decodeFaceData();
					}
					catch (Exception ex) {

						Debug.logThrowable(logTag, ex);
					}
					finally {
						
						faceDataLoading = false;
						if(faceLock != null && faceReady != null) {
							
							faceLock.lock();
							try {
								faceReady.signal();
							}
							finally {
								faceLock.unlock();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Waits for a running bitmap load before recycling, then waits for any face-data load before
	 * clearing. Interpolation points are kept.
	 */
	public void release() {
		
		if(bitmapLoading) {
			
			try {

				bitmapLock.lock();
				while(bitmapLoading) {
					
					// Waits re-check every 5 s and stop once loading ends.
					bitmapReady.await(5000, TimeUnit.MILLISECONDS);
				}
			}
			catch (InterruptedException e) {
				
				Debug.logThrowable(logTag, e);
			}
			finally {
				bitmapLock.unlock();
			}
		}
		
		// The cache key is the bitmap's hash code, so the entry is removed before the reference is
		// dropped.
		if(bitmap != null) {

			BitmapCache.getInstance().remove(bitmap.hashCode());
		}
		BitmapHelper.recycle(bitmap);
		bitmap = null;
		cachedBitmap = null;
		
		if(faceDataLoading) {
			
			try {

				faceLock.lock();
				// Stops waiting as soon as face data appears, even if the flag is still set.
				while(faceDataLoading && faceData == null) {
					
					faceReady.await(5000, TimeUnit.MILLISECONDS);
				}
			}
			catch (InterruptedException e) {
				
				Debug.logThrowable(logTag, e);
			}
			finally {
				faceLock.unlock();
			}
		}
		
		if(faceData != null) {

			faceData.clear();
			faceData = null;
		}
	}
	
	/**
	 * Hands the pixels to the caller: a valid bitmap is copied and then recycled here, and with
	 * none the file is decoded afresh. Returns null when nothing is loaded or decoding fails.
	 */
	public NativeBitmap takeBitmap() {
		
		if(bitmapLoading) {
			
			try {

				bitmapLock.lock();
				while(bitmapLoading && !BitmapHelper.isValid(bitmap)) {
					
					bitmapReady.await(5000, TimeUnit.MILLISECONDS);
				}
			}
			catch (InterruptedException e) {
				
				Debug.logThrowable(logTag, e);
			}
			finally {
				bitmapLock.unlock();
			}
		}
		
		NativeBitmap result = null;
		if(BitmapHelper.isValid(bitmap)) {
			
			result = bitmap.copy();
			// Re-keys the cached image under the copy's hash code so that lookups by the returned
			// bitmap find it.
			if(MemoryUtil.getTotalMemoryMb() >= 3072) {
				
				Bitmap image = BitmapCache.getInstance().get(bitmap.hashCode());
				BitmapCache.getInstance().put(image, result.hashCode());
			}
			bitmap.recycle();
		}
		else {
			result = decodeBitmap();
		}
		return result;
	}
	
	/**
	 * Exceptions are logged and give null.
	 */
	private NativeBitmap decodeBitmap() {
		
		NativeBitmap result = null;
		try {

			if(loaded) {
				// prefer the adopted source file when there is one
				String imagePath = !TextUtils.isEmpty(sourcePath) ? sourcePath : path;
				result = CacheUtil.cache2image(imagePath);
			}
		}
		catch (Exception ex) {

			ex.printStackTrace();
			Debug.logThrowable(logTag, ex);
		}
		return result;
	}
	
	/**
	 * Computed once from face data and a valid bitmap, then reused; null while either is missing.
	 */
	public InterPoint getInterPoint() {
		
		if(interPoint != null) {
			return interPoint;
		}
		
		if(faceData != null && BitmapHelper.isValid(bitmap)) {
			
			interPoint = new InterPoint();
			interPoint.run(bitmap, faceData);
		}
		return interPoint;
	}
	
	/**
	 * Returns a copy and clears the stored data, so a second call decodes the file again.
	 */
	public FaceData takeFaceData() {
		
		if(faceDataLoading) {
			
			try {

				faceLock.lock();
				while(faceDataLoading && faceData == null) {
					
					faceReady.await(5000, TimeUnit.MILLISECONDS);
				}
			}
			catch (InterruptedException e) {
				
				Debug.logThrowable(logTag, e);
			}
			finally {
				faceLock.unlock();
			}
		}
		
		FaceData result = null;
		if(faceData != null) {
			
			long startTime = SystemClock.currentThreadTimeMillis();
			result = faceData.copy();
			faceData.clear();
			faceData = null;
		}
		else {
			result = decodeFaceData();
		}
		return result;
	}
	
	/**
	 * A data path whose file is absent gives null. Otherwise an unloaded index yields an empty
	 * FaceData without reading, and a loaded one yields the parsed data, or null when reading
	 * fails.
	 */
	private FaceData decodeFaceData() {
		
		FaceData result = null;
		String dataPath = getFaceDataPath(true);
		try {
			
			// nothing to decode when the data file is gone
			if(!TextUtils.isEmpty(dataPath) && !(new File(dataPath)).exists()) {
				return result;
			}
		}
		catch (Exception ex) {

			Debug.logThrowable(logTag, ex);
			return result;
		}

		FaceData data = new FaceData();
		if(loaded) {

			try {

				if(CacheUtil.cache2FaceData(dataPath, data)) {

					if(interPoint == null && BitmapHelper.isValid(bitmap)) {

						interPoint = new InterPoint();
						interPoint.run(bitmap, data);
					}
					result = data;
				}
			}
			catch (Exception ex) {

				ex.printStackTrace();
				Debug.logThrowable(logTag, ex);
			}
		}
		else {

			result = data;
		}
		return result;
	}

	@Override
	public int describeContents() { return 0; }

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Decoded data and locks start
	 * fresh, so a restored index must reload from disk.
	 */
	protected CacheIndex(Parcel in) {

		path = in.readString();
		sourcePath = in.readString();
		loaded = in.readByte() != 0;
		delegated = in.readByte() != 0;
		flags = in.readInt();
		extras = in.readBundle(CacheIndex.class.getClassLoader());
	}

	/**
	 * this.flags is needed because the parameter flags shadows the field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(path);
		dest.writeString(sourcePath);
		dest.writeByte((byte) (loaded ? 1 : 0));
		dest.writeByte((byte) (delegated ? 1 : 0));
		dest.writeInt(this.flags);
		dest.writeBundle(extras);
	}

	public static final Creator<CacheIndex> CREATOR = new Creator<CacheIndex>() {
		@Override
		public CacheIndex createFromParcel(Parcel in) {
			return new CacheIndex(in);
		}

		@Override
		public CacheIndex[] newArray(int size) {
			return new CacheIndex[size];
		}
	};
}
