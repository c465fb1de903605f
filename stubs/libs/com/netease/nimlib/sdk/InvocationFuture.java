/*
 * Part of the stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), whose cloud cannot be
 * reached here; its state is kept in memory by NimStore.
 * The answer of a service call: the callback is called later on the main thread, as the SDK does;
 * code 200 is success, any other code goes to onFailed.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {

    private final T result;
    private final int code;

    public InvocationFuture(T result, int code) {
        this.result = result;
        this.code = code;
    }

    /**
     * Never calls onException; the SDK calls it on exceptions.
     */
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
