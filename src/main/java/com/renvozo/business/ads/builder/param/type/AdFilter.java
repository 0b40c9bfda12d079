/*
 * Empty interface used as the parameter type of AdOptionsBuilder.setFilter.
 */
package com.renvozo.business.ads.builder.param.type;

public interface AdFilter {
}
