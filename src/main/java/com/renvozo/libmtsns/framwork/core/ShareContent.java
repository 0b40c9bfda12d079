package com.renvozo.libmtsns.framwork.core;

/**
 * Abstract with no members, so only subclasses can be passed to share().
 */
public abstract class ShareContent {
}
