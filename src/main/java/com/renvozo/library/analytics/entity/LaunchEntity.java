/*
 * Carries one app launch: its start and end times, duration, session and source, with a toString
 * for logging.
 */
package com.renvozo.library.analytics.entity;

/**
 * «Launch» info entity
 */

public class LaunchEntity {

    public long startTime;
    public long endTime;
    public String sessionId;
    public double duration;
    public String source;


    @Override
    public String toString() {
        return "LaunchEntity{" +
                "start_time=" + startTime +
                ", end_time=" + endTime +
                ", session_id='" + sessionId + '\'' +
                ", duration=" + duration +
                ", source='" + source + '\'' +
                '}';
    }
}
