/*
 * Receives the outcome of an API call: a parsed result, a failure or the backend's error codes.
 */
package com.alvira.datingapp.network;

import java.util.List;

public interface ApiCallback<T> {
    void onSuccess(T result);
    void onError(Exception error);
    void onErrorCodes(List<Integer> errorCodes);
}
