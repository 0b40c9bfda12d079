/*
 * Wraps one string fixed at construction and returned unchanged by getText.
 */
package com.renvozo.app.meitucamera.event;

public class TextEvent {
    public String getText() {
        return text;
    }

    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

}
