/*
 * Has no fields or methods, so only its type tells it apart from other events.
 */
package com.renvozo.app.meitucamera.event;

public class NoticeEvent {
}
