/*
 * Groups the pages recorded under one session id.
 */
package com.renvozo.library.analytics.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Session 与内部Page绑定实体
 */

public class SessionPagesEntity {
    public String sessionId;
    public List<PageEntity> pages = new ArrayList<>();

    @Override
    public String toString() {
        // Prints each page through PageEntity.toString.
        return "{" +
                "session_id='" + sessionId + '\'' +
                ", pages=" + pages +
                '}';
    }
}
