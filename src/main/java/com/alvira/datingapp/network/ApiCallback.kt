package com.alvira.datingapp.network

/**
 * Result sink for one request. A parsed value goes to onSuccess, backend codes go to onErrorCodes,
 * and any other failure goes to onError.
 */
interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onError(error: Exception)
    fun onErrorCodes(errorCodes: List<Int>)
}
