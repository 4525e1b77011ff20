package com.alvira.datingapp;

import com.alvira.datingapp.chat.repository.ResultCallback;
import com.alvira.datingapp.network.ApiCallback;
import java.util.ArrayList;
import java.util.List;

/** Records what a repository or a request hands back, for a test to wait on. */
public class Capture<T> extends ResultCallback<T> implements ApiCallback<T> {
    /**
     * Both callback styles feed one list, so the first entry is whichever arrived first.
     */
    public final List<T> results = new ArrayList<>();
    public List<Integer> codes;
    public Exception error;
    public boolean failed;

    /**
     * Synchronized because answers arrive on threads other than the waiting test's.
     */
    @Override
    public synchronized void onBeforeResult(T result) {
        results.add(result);
    }

    @Override
    public synchronized void onSuccess(T result) {
        results.add(result);
    }

    @Override
    public synchronized void onError(Exception e) {
        error = e;
        failed = true;
    }

    @Override
    public synchronized void onErrorCodes(List<Integer> codes) {
        this.codes = codes;
        failed = true;
    }

    /**
     * A result or a failure ends the wait; codes and exceptions both count as failure.
     */
    public synchronized boolean done() {
        return failed || !results.isEmpty();
    }

    /** Waits for the first answer and returns the first result. */
    public T await() throws Exception {
        AppHost.waitFor(this::done);
        // Null after a failure; the caller then reads codes or error.
        return results.isEmpty() ? null : results.get(0);
    }
}
