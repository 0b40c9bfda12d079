/*
 * Loads the drawing settings of a magic pen material from a JSON config named after its category.
 * Built-in materials read the config from app assets and downloaded ones from a file under the
 * content dir. initExtraFieldsIfNeed parses the config once and sets a flag that
 * isFullyInitialized reports. Any failure leaves the flag false, so a later call tries again.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩绘功能 - 素材分类
 */
public class MagicPen extends MaterialEntity {
	private static final String TAG = "MagicPen";

	public static final String THUMBNAIL = "thumbnail";
	public static final String CONFIG_FILE_POSTFIX = ".config";
	/**
	 * The config name is the magic pen category id followed by ".config".
	 */
	public static final String CONFIG_FILE_NAME = Category.MAGIC_PEN.getCategoryId() + CONFIG_FILE_POSTFIX;

	public static final long ERASER_MATERIAL_ID = 10149019L; //橡皮擦素材 的 material id

	private transient boolean isExtraMaterialParamInited = false;
	
	private int filterIndex;  //内置滤镜index
	private boolean doubleConfig;
	private boolean needGLMaxExt; //是否需要GL_MAX 混合模式
	private boolean colorAdjustable; //是否支持调色
	private boolean brushSizeAdjustable; // 是否支持调节画笔厚度
	private float minBrushSize; // 最小笔触
	private float maxBrushSize; // 最大笔触

	private void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
	}

	public int getFilterIndex() {
		return this.filterIndex;
	}

	private void setNeedGLMaxExt(boolean needGLMaxExt) {
		this.needGLMaxExt = needGLMaxExt;
	}
	public boolean isNeedGLMaxExt() {
		return this.needGLMaxExt||hasFeature(16);
	}

	private void setDoubleConfig(boolean doubleConfig) {
		this.doubleConfig = doubleConfig;
	}

	public boolean hasDoubleConfig() {
	    return this.doubleConfig;
    }

	private void setColorAdjustable(boolean colorAdjustable) {
		this.colorAdjustable = colorAdjustable;
	}
	public boolean isColorAdjustable() {
		return this.colorAdjustable;
	}

	private void setBrushSizeAdjustable(boolean brushSizeAdjustable) {
		this.brushSizeAdjustable = brushSizeAdjustable;
	}
	public boolean isBrushSizeAdjustable() {
		return this.brushSizeAdjustable;
	}

	private void setMinBrushSize(float minBrushSize) {
		this.minBrushSize = minBrushSize;
	}
	public float getMinBrushSize() {
		return this.minBrushSize;
	}

	private void setMaxBrushSize(float maxBrushSize) {
		this.maxBrushSize = maxBrushSize;
	}
	public float getMaxBrushSize() {
		return this.maxBrushSize;
	}

    @Override
    public String getThumbnailPath() {
        // The thumbnail is a file named "thumbnail" directly inside the content dir, with no
        // extension.
        return getContentDir() + THUMBNAIL;
    }

	@Override
	public boolean initExtraFieldsIfNeed() {
		return initMagicPenIfNeeded();
	}

	@Override
	public boolean isFullyInitialized() {
		return isExtraMaterialParamInited;
	}

	private boolean initMagicPenIfNeeded() {
		if (!isExtraMaterialParamInited) {
			// Online material that has not finished downloading returns false without setting the
			// flag, so it is retried later.
			if (isOnline() && getDownloadStatus() != DownloadEntity.DOWNLOAD_STATUS_DOWNLOADED) {
				return false;
			}
			InputStream inputStream = null;
			try {
				if (!isOnline()) {
					final AssetManager assetManager = BaseApplication.getApplication().getAssets();
					try {
						inputStream = assetManager.open(getContentDir() + CONFIG_FILE_NAME);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				} else {
					if (TextUtils.isEmpty(getContentDir())) {
						return false;
					} else {
						final File configFile = new File(getContentDir() + CONFIG_FILE_NAME);
						if (configFile.exists()) {
							try {
								inputStream = new FileInputStream(configFile);
							} catch (IOException e) {
								e.printStackTrace();
								return false;
							}
						} else {
							return false;
						}
					}
				}
				final String configJsonStr;
				try {
					final byte[] bytes = StreamUtil.readBytes(inputStream);
					// CRLF pairs are removed before the text is parsed as JSON.
					configJsonStr = new String(bytes).replaceAll("\r\n", "");
				} catch (Exception e) {
					Debug.logError(TAG,"读取配置文件失败");
					e.printStackTrace();
					return false;
				}
				if (TextUtils.isEmpty(configJsonStr)) {
					return false;
				}
				try {
					final JSONObject configJson = new JSONObject(configJsonStr);
					// optInt returns 0 for missing keys, so a missing filterIndex gives 0 and
					// missing flags stay false.
					setFilterIndex(configJson.optInt("filterIndex"));
					// Flags are only ever set to true, never cleared, because a successful parse
					// happens just once.
					if (configJson.optInt("doubleConfig") == 1) {
						setDoubleConfig(true);
					}
					if(configJson.optInt("needGLMaxExt") == 1){
						setNeedGLMaxExt(true);
					}
					if(configJson.optInt("colorAdjustable") == 1){
						setColorAdjustable(true);
					}
					if(configJson.optInt("brushSizeAdjustable") == 1){
						setBrushSizeAdjustable(true);
					}
					final double minBrushSize = configJson.optDouble("minBrushSize");
					// A missing key (NaN) or a zero value becomes 1, so brush sizes are never left
					// at 0.
					setMinBrushSize((float)((minBrushSize==0||Double.isNaN(minBrushSize))?1:minBrushSize)); //保证绝对要有值
					final double maxBrushSize = configJson.optDouble("maxBrushSize");
					setMaxBrushSize((float)((maxBrushSize==0||Double.isNaN(maxBrushSize))?1:maxBrushSize)); //保证绝对要有值
					// The flag is set only after every field is parsed, so any earlier return
					// leaves the material uninitialized.
					isExtraMaterialParamInited = true;

				} catch (JSONException ex) {
					ex.printStackTrace();
					return false;
				}
			} finally {
				// Runs on every path, including the early returns, so an opened stream is always
				// closed.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

}
