/*
 * Callbacks DragLayout sends while a card is dragged, swiped, tapped, or when its users run low.
 */
package com.alvira.datingapp.widgets

import com.alvira.datingapp.model.User

interface DragListener {
    /**
     * @param percent in range 0-100
     */
    fun onDragPastEdge(duration: Long, direction: SwipeDirection, percent: Float)

    fun onCardSwiped(direction: SwipeDirection, data: User?)

    fun onNeedMoreItems()

    fun onCardTapped(data: User)
}
