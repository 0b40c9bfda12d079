/*
 * Carries one page visit within a session, identified by pageId, with its start and end times.
 */
package com.renvozo.library.analytics.entity;

/**
 * «Page» info entity
 */

public class PageEntity {

    public long id;

    public String sessionId;
    public String pageId;

    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        // Omits id.
        return "{" +
                "session_id='" + sessionId + '\'' +
                ", page_id='" + pageId + '\'' +
                ", start_time=" + startTime +
                ", end_time=" + endTime +
                '}';
    }
}
