package com.alvira.datingapp.network.exceptions

/**
 * The backend could not be reached or did not answer with a response body.
 */
class ConnectionException(cause: Throwable? = null) : Exception("Connection to the backend failed", cause)
