/*
 * Maps the host of a push uri to a protocol with a numeric id. Notifier uses the id as the base
 * for notification ids and as the key for stored texts, and uses the host as the group name.
 */
package com.renvozo.externalpush;

public enum PushProtocol {

    UNKNOWN(-1, "unknown"),
    OPEN_COMMUNITY_FOLLOWER(1000, "community_follower"),
    OPEN_COMMUNITY_LIKE(2000, "community_like"),
    OPEN_COMMUNITY_COMMENT(3000, "community_comment"),
    OPEN_COMMUNITY_LETTER(4000, "community_letter"),
    OPEN_COMMUNITY_FEED(5000, "community_feed"),
    OPEN_COMMUNITY(6000, "community_enable"),
    COMMUNITY_PROTOCOL(200, "community"),
    OPEN_FEEDBACK(100, "feedBack"),
    OPENAPP(7000, "openapp");
    private int mId;
    private String mHost;

    PushProtocol(int id, String host) {
        this.mId = id;
        this.mHost = host;
    }

    public int getId() {
        return mId;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * Exact, case-sensitive match on the host. A null or unmatched host returns UNKNOWN; for
     * example, "feedback" gives UNKNOWN while "feedBack" gives OPEN_FEEDBACK.
     */
    public static PushProtocol setHost(String host) {
        PushProtocol[] all = PushProtocol.values();
        for (PushProtocol item : all) {
            if (item.mHost.equals(host)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
