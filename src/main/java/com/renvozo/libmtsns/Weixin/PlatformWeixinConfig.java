/*
 * Empty subclass of PlatformConfig that adds no fields or behaviour.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.core.PlatformConfig;

public class PlatformWeixinConfig extends PlatformConfig {
}
