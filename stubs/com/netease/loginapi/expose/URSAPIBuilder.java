// Stand-in for the NetEase URS login SDK (com.netease.loginapi): collects the callback and progress of a request.
package com.netease.loginapi.expose;

public class URSAPIBuilder {
    final String product;
    final URSAPICallback callback;
    Progress progress;

    public URSAPIBuilder(String product, URSAPICallback callback) {
        this.product = product;
        this.callback = callback;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public Progress getProgress() {
        return progress;
    }

    /** The shortest time between two requests of this builder, in ms; 0: no limit. */
    public int getMinInterval() {
        return 0;
    }

    public URSAPIInterface build() {
        return new URSAPIInterface(product, callback, progress);
    }
}
