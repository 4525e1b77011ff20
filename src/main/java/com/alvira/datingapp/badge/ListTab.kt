package com.alvira.datingapp.badge

/**
 * The lists whose new entries are counted on a tab badge, reported as watched to the backend.
 */
enum class ListTab {
    /**
     * The backend receives these through tab.name, so renaming a constant changes the value sent.
     */
    CHAT,
    LIKES,
    VISITORS
}
