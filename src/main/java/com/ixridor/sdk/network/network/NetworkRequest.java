/*
 * An immutable pair of HTTP method and path. NetworkTask puts its getServerUrl() in front of the
 * url when it connects.
 */
package com.ixridor.sdk.network.network;

public class NetworkRequest {
    public enum Method {GET, POST}

    private final Method method;
    private final String url;

    public NetworkRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * The url as given, without the task's server part.
     */
    public String getUrl() {
        return url;
    }
}
