package com.alvira.datingapp.views

/**
 * What the start screen shows below its header: the login and register choices, a loader, or a
 * login/register form in its fragment container.
 */
enum class ListState {
    DEFAULT,
    /**
     * Replaces the choices while a request runs.
     */
    LOADING,
    FRAGMENT
}
