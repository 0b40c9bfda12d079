/*
 * QuDouQuBanActivity stores this to decide whether taps are applied.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * 美容功能的操作模式：自动（强度调节）或手动（画笔涂抹）
 */
public enum OperateMode {
    AUTO,
    MANUAL
}
