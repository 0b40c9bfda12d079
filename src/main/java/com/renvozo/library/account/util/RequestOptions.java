/*
 * Provides a chained builder for request options. Every setter returns the same builder instance,
 * so a call such as setRetryEnabled(true).setRetryCount(3).build() reads as one expression.
 */
package com.renvozo.library.account.util;

public class RequestOptions {

    public static final class RequestOptionsBuilder {

        /**
         * Like every setter in this builder, returns this so the next option can be chained onto
         * the same instance.
         */
        public RequestOptionsBuilder setRetryEnabled(boolean enabled) {
            return this;
        }

        public RequestOptionsBuilder setRetryCount(int count) {
            return this;
        }

        public RequestOptionsBuilder setCacheEnabled(boolean enabled) {
            return this;
        }

        public RequestOptionsBuilder setCacheSize(int cacheSize) {
            return this;
        }

        public RequestOptionsBuilder setConnectTimeout(int total) {
            return this;
        }

        public RequestOptionsBuilder setReadTimeout(int total) {
            return this;
        }

        public RequestOptionsBuilder setWriteTimeout(int total) {
            return this;
        }

        public RequestOptionsBuilder setMaxThreads(int maxThreads) {
            return this;
        }

        public RequestOptionsBuilder setPriority(int normal) {
            return this;
        }

        public RequestOptionsBuilder setBatchSize(int batchSize) {
            return this;
        }

        public RequestOptionsBuilder setInterval(int interval) {
            return this;
        }

        public RequestOptionsBuilder setLimit(int limit) {
            return this;
        }

        /**
         * Ends a chain by constructing a new RequestOptions with its no-argument constructor, so
         * each call yields a separate instance.
         */
        public RequestOptions build() {
            return new RequestOptions();
        }
    }
}
