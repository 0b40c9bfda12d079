package com.renvozo.makeup.parse;

/**
 * Stand-in for the maker's parsed makeup part (makeup SDK): the configuration file it came from,
 * its resource folder and its strength.
 */
public class MakeupData {

    private final String configPath;
    private final String resourceDir;
    private int makeupAlpha = 100;

    protected MakeupData(String configPath, String resourceDir) {
        this.configPath = configPath;
        this.resourceDir = resourceDir;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public int getMakeupAlpha() {
        return makeupAlpha;
    }

    public void setMakeupAlpha(int makeupAlpha) {
        this.makeupAlpha = makeupAlpha;
    }
}
