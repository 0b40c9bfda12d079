// Stand-in for the maker's ads SDK configuration (MtbConfigures): keeps whether the home screen is running.
package com.renvozo.mtb;

public class MtbConfigures {
    private static boolean mainActivityRunning;

    public static void setMainActivityRunning(boolean running) {
        mainActivityRunning = running;
    }

    public static boolean isMainActivityRunning() {
        return mainActivityRunning;
    }
}
