package com.yandex.metrica.impl.subscription;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.functions.Function1;

public final class SafeServiceCaller {
    private static final String TAG = "SafeServiceCaller";

    /**
     * Applies the function to the named system service. Gives null where the service is missing or
     * the call throws, and logs why.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> R call(Function1<T, R> function, Context context, String serviceName,
                                String whileDoing, String serviceClassName) {
        Object service = context.getSystemService(serviceName);
        if (service == null) {
            Log.w(TAG, serviceClassName + " is not available, " + whileDoing);
            return null;
        }
        try {
            return function.invoke((T) service);
        } catch (Throwable e) {
            Log.w(TAG, "Failed " + whileDoing + " from " + serviceClassName, e);
            return null;
        }
    }

    public static boolean isAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
