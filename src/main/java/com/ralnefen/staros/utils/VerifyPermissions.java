package com.ralnefen.staros.utils;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The platform refuses to create a WebView in a process running as the system uid. For this
 * launcher, which may run as a system app, checkWebView() builds the WebView provider itself
 * and puts it into WebViewFactory.sProviderInstance, so the check that throws is never reached.
 * It does nothing in any other process.
 */
public class VerifyPermissions {
    private static final String TAG = "VerifyPermissions";

    public static void checkWebView() {
        if (Process.myUid() != Process.SYSTEM_UID) {
            return;
        }
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            if (field.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object provider;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                provider = providerClass.getConstructor(delegateClass)
                        .newInstance(delegateConstructor.newInstance());
            } else {
                Field methodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                methodName.setAccessible(true);
                Method create = providerClass.getMethod((String) methodName.get(null), delegateClass);
                provider = create.invoke(null, delegateConstructor.newInstance());
            }
            if (provider != null) {
                field.set(null, provider);
            }
        } catch (Throwable e) {
            Log.e(TAG, "checkWebView failed", e);
        }
    }
}
