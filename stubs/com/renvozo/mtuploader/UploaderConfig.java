// Stand-in for the maker's uploader SDK configuration (UploaderConfig): keeps whether the beta upload environment is used.
package com.renvozo.mtuploader;

public class UploaderConfig {
    private static boolean betaEnvironment;

    public static void enableBetaEnvironment() {
        betaEnvironment = true;
    }

    public static boolean isBetaEnvironment() {
        return betaEnvironment;
    }
}
