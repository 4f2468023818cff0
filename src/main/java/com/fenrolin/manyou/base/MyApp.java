package com.fenrolin.manyou.base;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    private static Context context;
    /** the device's advertising id; no OAID provider is part of the app, so it stays "" */
    private static String oaid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getOaid() {
        return oaid;
    }
}
