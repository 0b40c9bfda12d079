/*
 * Platform whose doShare does nothing. Its nested StubParams and StubParamsBuilder give the fluent
 * builder base that FacebookShare's parameter classes extend.
 */
package com.renvozo.libmtsns.framwork.core;

public class PlatformStub extends Platform {

    protected PlatformStub() {
        super(null);
    }

    @Override
    public void doShare() {

    }

    /**
     * 带构建器的分享参数
     */
    public static abstract class StubParams<TParams extends StubParams, TBuilder extends StubParams.StubParamsBuilder>
            extends PlatformParams {
        /**
         * Defaults to true and changes only through setAutoShare.
         */
        protected boolean autoShare = true;

        public static abstract class StubParamsBuilder<TParams extends StubParams, TBuilder extends StubParamsBuilder> {
            protected TParams params;

            protected StubParamsBuilder(TParams params) {
                this.params = params;
            }

            public TBuilder setShowTips(boolean showTips) {
                params.showTips = showTips;
                // The unchecked cast relies on each subclass naming itself as TBuilder, as
                // PhotoParams.Builder does, so chained setters return the concrete builder.
                return (TBuilder) this;
            }

            public TBuilder setAutoShare(boolean autoShare) {
                params.autoShare = autoShare;
                return (TBuilder) this;
            }

            public TParams build() {
                // Returns the same object the setters write to, not a copy, so calling setters
                // after build still changes it.
                return params;
            }
        }

    }
}
