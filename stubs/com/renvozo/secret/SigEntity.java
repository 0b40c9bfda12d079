package com.renvozo.secret;

/**
 * Stand-in for the maker's signing library (request signature). Plain: no secret is known here,
 * so the signature and its version are empty; the time is the current one, in seconds.
 */
public class SigEntity {
    public String sig;
    public String sigVersion;
    public String sigTime;

    public static SigEntity generatorSig(String path, String[] values, String appId) {
        SigEntity entity = new SigEntity();
        entity.sig = "";
        entity.sigVersion = "";
        entity.sigTime = String.valueOf(System.currentTimeMillis() / 1000L);
        return entity;
    }
}
