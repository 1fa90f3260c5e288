// Stand-in for the Fast Android Networking library (com.androidnetworking): the request entry points the app calls.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {
    private AndroidNetworking() {}

    public static ANRequest.Builder get(String url) { return new ANRequest.Builder("GET", url, false); }

    public static ANRequest.Builder post(String url) { return new ANRequest.Builder("POST", url, false); }

    public static ANRequest.Builder delete(String url) { return new ANRequest.Builder("DELETE", url, false); }

    /**
     * The library returns its own MultiPartBuilder here, not the common builder.
     */
    public static ANRequest.Builder upload(String url) { return new ANRequest.Builder("POST", url, true); }
}
