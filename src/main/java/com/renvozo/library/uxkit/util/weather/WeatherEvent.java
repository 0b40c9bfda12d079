/*
 * Wraps a single Weather value in a final field so it can be posted as an event.
 */
package com.renvozo.library.uxkit.util.weather;

/**
 * 天气更新事件（EventBus）
 */
public class WeatherEvent {
    public final Weather weather;

    public WeatherEvent(Weather weather) {
        this.weather = weather;
    }
}
