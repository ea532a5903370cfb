package app.util;

import android.content.Context;

import network.ApiService;

import client.ApiServiceFactory;

public class ServiceHolder {
    private static ApiService service;

    public static ApiService getService() {
        if (service != null) {
            return service;
        }
        return null;
    }

    public static void initService(Context ctx) {
        service = ApiServiceFactory.create(ctx);
    }
}
