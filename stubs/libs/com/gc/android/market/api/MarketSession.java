// Stand-in for the market API (an outside library no registry serves): only the members
// MarketUtils calls, so that it compiles. Nothing in the app runs MarketUtils' query; were it
// run, login fails as there is no market service here.
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

public class MarketSession {
    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    public static class RequestContext {
        private String mAndroidId;

        public void setAndroidId(String androidId) {
            mAndroidId = androidId;
        }
    }

    private final RequestContext mContext = new RequestContext();

    public void login(String email, String password) {
        throw new UnsupportedOperationException("no market service");
    }

    public RequestContext getContext() {
        return mContext;
    }

    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
        throw new UnsupportedOperationException("no market service");
    }

    public void flush() {
        throw new UnsupportedOperationException("no market service");
    }
}
