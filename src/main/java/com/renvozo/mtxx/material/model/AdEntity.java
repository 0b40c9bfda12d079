/*
 * Serializable holder for an ad entry, with public id, link, picture, title and integer open type,
 * filled directly or through the five-argument constructor.
 */
package com.renvozo.mtxx.material.model;

import java.io.Serializable;

public class AdEntity implements Serializable {
    public String id;
    public String url;
    public String pic;
    public int opentype;
    public String title;

    public AdEntity() {
    }

    public AdEntity(String id, String url, String pic, int opentype, String title) {
        this.id = id;
        this.url = url;
        this.pic = pic;
        this.opentype = opentype;
        this.title = title;
    }
}
