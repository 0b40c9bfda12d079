/*
 * Carries one session: its id, start and end times, state, app version, network and abCodes, with
 * a toString for logging.
 */
package com.renvozo.library.analytics.entity;

/**
 * Session info entity
 */

public class SessionEntity {

    public String sessionId;
    public long startTime;
    public long endTime;
    public int state;
    public String appVersion;
    public String network;
    public String abCodes;

    public SessionEntity() {
        // Sets the starting state to 0 explicitly, which is also the default value of an int
        // field.
        state = 0;
    }

    @Override
    public String toString() {
        return "SessionEntity{" +
                "session_id='" + sessionId + '\'' +
                ", start_time=" + startTime +
                ", end_time=" + endTime +
                ", state=" + state +
                ", app_version='" + appVersion + '\'' +
                ", network='" + network + '\'' +
                ", ab_codes='" + abCodes + '\'' +
                '}';
    }
}
