/*
 * Where a card left the stack; BACK means it returned.
 */
package com.alvira.datingapp.widgets

enum class SwipeDirection {
    LEFT,
    RIGHT,
    UP,
    BACK
}
