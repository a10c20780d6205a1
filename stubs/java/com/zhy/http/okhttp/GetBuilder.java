// Stand-in for the OkHttpUtils HTTP helper library (com.zhy.http.okhttp): builder for a GET
// request.
package com.zhy.http.okhttp;

public class GetBuilder {
    private String url;

    GetBuilder() {
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url);
    }
}
