package com.fensavan.chemistsolution;

import apiserver.ApiServer;

import java.io.IOException;

/**
 * Starts the stand-in API server once (per test class loader, so once per Robolectric sandbox) and
 * points DCApiAdapter at it through the "api.base.url" system property. Call start() before the
 * first DCApiAdapter.getService(), which caches the service with the base URL it finds then.
 */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = ApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", server.url());
        }
        return server;
    }
}
