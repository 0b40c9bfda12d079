/*
 * Defines a fluent builder for ad options. create() returns a fresh AdsBuilder,
 * AdOptions.AdOptionsBuilder collects settings through chained setters, build() produces an
 * AdOptions, and apply() accepts it. As written, no setter keeps its argument and configure and
 * apply have empty bodies. The built AdOptions therefore carries no state, and the order of calls
 * has no effect.
 */
package com.renvozo.business.ads.builder;

import com.renvozo.business.ads.builder.param.AdFormat;
import com.renvozo.business.ads.builder.param.AdPosition;
import com.renvozo.business.ads.builder.param.AdSource;
import com.renvozo.business.ads.builder.param.type.AdAttribute;
import com.renvozo.business.ads.builder.param.type.AdExtra;
import com.renvozo.business.ads.builder.param.type.AdFilter;
import com.renvozo.business.ads.builder.param.type.AdLoader;
import com.renvozo.business.ads.core.data.AdsData.AdsDataCallback;
import com.renvozo.business.ads.core.data.AdsData.AdsDataListener;
import com.renvozo.business.ads.core.listener.AdsDataSource;

import java.util.List;

public class AdsBuilder {
    /**
     * Returns a new instance on every call; no instance is shared or cached.
     */
    public static AdsBuilder create() {
        return new AdsBuilder();
    }

    /**
     * The body is empty, so any array, including null, leaves the builder unchanged.
     */
    public void configure(String[] args) {

    }

    public static class AdOptions {

        /**
         * Every setter returns this so that calls can chain, e.g. new
         * AdOptionsBuilder().setSize(320, 50).setEnabled(true).build(). None reads or stores its
         * argument, so null, zero or repeated calls change nothing.
         */
        public static class AdOptionsBuilder {
            public AdOptionsBuilder setArgs(String[] args) {
                return this;
            }

            public AdOptionsBuilder setSize(int width, int height) {
                return this;
            }

            public AdOptionsBuilder setEnabled(boolean enabled) {
                return this;
            }

            public AdOptionsBuilder setIds(List<Integer> ids) {
                return this;
            }

            public AdOptionsBuilder setDataSource(AdsDataSource tag) {
                return this;
            }

            public AdOptionsBuilder setSource(AdSource source) {
                return this;
            }

            public AdOptionsBuilder setPosition(AdPosition adPosition) {
                return this;
            }

            public AdOptionsBuilder setType(int type) {
                return this;
            }

            public AdOptionsBuilder setLevel(int level) {
                return this;
            }

            public AdOptionsBuilder setFormat(AdFormat format) {
                return this;
            }

            public AdOptionsBuilder setLoader(AdLoader loader) {
                return this;
            }

            public AdOptionsBuilder setFilter(AdFilter filter) {
                return this;
            }

            public AdOptionsBuilder setExtra(AdExtra extra) {
                return this;
            }

            public AdOptionsBuilder setDataListener(AdsDataListener dataListener) {
                return this;
            }

            public AdOptionsBuilder setAttribute(AdAttribute attribute) {
                return this;
            }

            public AdOptionsBuilder setName(String key) {
                return this;
            }

            public AdOptionsBuilder setTag(String tag) {
                return this;
            }

            public AdOptionsBuilder setKey(String key) {
                return this;
            }

            public AdOptionsBuilder setCallback(AdsDataCallback adsDataCallback) {
                return this;
            }

            /**
             * Creates a new AdOptions on each call. No setter stores anything, so AdOptions built
             * from differently configured builders cannot be told apart.
             */
            public AdOptions build() {
                return new AdOptions();
            }
        }
    }

    /**
     * The body is empty, so passing any AdOptions, including null, has no effect.
     */
    public void apply(AdOptions options) {

    }

}
