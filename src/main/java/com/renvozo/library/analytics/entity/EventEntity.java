/*
 * Carries one recorded event: its session, timing, source and a list of key-value parameters.
 */
package com.renvozo.library.analytics.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * «Event» info entity
 */

public class EventEntity {
    public long rowId;
    public String sessionId;
    public String eventId;
    public long startTime;
    public long endTime;
    public double duration;
    public String source;
    /**
     * Starts as an empty list, so callers can add to it without a null check.
     */
    public List<KeyValueEntity> params = new ArrayList<>();

    @Override
    public String toString() {
        // Omits rowId, source and params.
        return "{" +
                "session_id='" + sessionId + '\'' +
                ", event_id='" + eventId + '\'' +
                ", start_time=" + startTime +
                ", end_time=" + endTime +
                ", duration=" + duration +
                '}';
    }
}
