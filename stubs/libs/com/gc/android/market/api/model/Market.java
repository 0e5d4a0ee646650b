// Stand-in for the market API (an outside library no registry serves): only the members
// MarketUtils calls, so that it compiles. Nothing in the app runs MarketUtils' query.
package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

public final class Market {
    public static class ResponseContext {
    }

    public static class App {
        private String mTitle;
        private String mCreator;
        private String mPackageName;
        private String mVersion;
        private int mVersionCode;

        public String getTitle() {
            return mTitle;
        }

        public String getCreator() {
            return mCreator;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getVersion() {
            return mVersion;
        }

        public int getVersionCode() {
            return mVersionCode;
        }
    }

    public static class AppsResponse {
        /**
         * No app is ever added, so getAppCount() is always 0.
         */
        private final List<App> mApps = new ArrayList<App>();

        public int getAppCount() {
            return mApps.size();
        }

        public App getApp(int index) {
            return mApps.get(index);
        }
    }

    public static class AppsRequest {
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Each setter ignores its argument and build() gives an empty request, unlike the
         * library's builder, which records each field.
         */
        public static class Builder {
            public Builder setAppId(String appId) {
                return this;
            }

            public Builder setStartIndex(long startIndex) {
                return this;
            }

            public Builder setEntriesCount(int count) {
                return this;
            }

            public Builder setWithExtendedInfo(boolean withExtendedInfo) {
                return this;
            }

            public AppsRequest build() {
                return new AppsRequest();
            }
        }
    }
}
