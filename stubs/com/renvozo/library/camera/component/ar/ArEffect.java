package com.renvozo.library.camera.component.ar;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;

import java.io.File;

/**
 * Stand-in for the maker's AR SDK: one AR effect read from a sticker's configuration plist and
 * resource folder. Plain: the effect is valid when its configuration file exists, and its makeup data
 * only names that file.
 */
public class ArEffect {

    private final String configPath;
    private final String resourceDir;
    private final boolean valid;

    private ArEffect(String configPath, String resourceDir) {
        this.configPath = configPath;
        this.resourceDir = resourceDir;
        this.valid = configPath != null && new File(configPath).isFile();
    }

    public static ArEffect load(String configPath, String resourceDir, Object options) {
        return new ArEffect(configPath, resourceDir);
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isAvailable() {
        return valid;
    }

    public String getConfigPath() {
        return configPath;
    }

    /** The makeup data of the effect, as it is drawn on a still picture. */
    public MakeupData getArData() {
        return MakeupDataHelper.parserMakeupData(configPath, resourceDir, null);
    }

    /** The makeup data of the effect for the camera's facing and ratio. */
    public MakeupData createMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio aspectRatio) {
        return getArData();
    }
}
