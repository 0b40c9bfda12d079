/*
 * Empty interface used as the parameter type of AdOptionsBuilder.setFormat.
 */
package com.renvozo.business.ads.builder.param;

public interface AdFormat {
}
