/*
 * Hands a result, an exception or backend error codes to hooks that subclasses override, either at
 * once on the calling thread or posted to the main thread through a new Handler on the main
 * Looper. Errors run onStart and then onError or onErrorCodes. Results skip onStart and run
 * onBeforeResult, then onFirstResult for the first delivery and onNextResult for every later one.
 */
package com.alvira.datingapp.chat.repository;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Delivers results either directly on the calling thread or posted to the main thread.
 */
public class ResultCallback<T> {

    private final boolean immediate;

    /**
     * Cleared by the first deliver call and never set again, so each instance reports exactly one
     * first result and all later ones as next results.
     */
    private boolean firstPending = true;

    public ResultCallback() {
        this(false);
    }

    public ResultCallback(boolean immediate) {
        this.immediate = immediate;
    }

    public void onStart() {

    }

    public void onBeforeResult(T result) {

    }

    public void onFirstResult(T result) {

    }

    public void onNextResult(T result) {

    }

    public void onError(Exception e) {

    }

    public void onErrorCodes(List<Integer> codes) {

    }

    public final void postErrorCodes(final List<Integer> codes) {
        if (immediate) {
            onStart();
            onErrorCodes(codes);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                onStart();
                onErrorCodes(codes);
            });
        }
    }

    public final void postResult(final T result) {
        if (immediate) {
            deliver(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(result));
        }
    }

    private void deliver(T result) {
        onBeforeResult(result);
        if (firstPending) {
            firstPending = false;
            onFirstResult(result);
        } else {
            onNextResult(result);
        }
    }

    public final void postException(final Exception e) {
        if (immediate) {
            onStart();
            onError(e);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                onStart();
                onError(e);
            });
        }
    }

}
