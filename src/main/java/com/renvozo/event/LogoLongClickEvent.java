package com.renvozo.event;

/**
 * 首页LOGO长按事件
 */
public class LogoLongClickEvent {
}
