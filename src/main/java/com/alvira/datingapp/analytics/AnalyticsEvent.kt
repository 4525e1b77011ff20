/*
 * Lists each trackable event with two identifiers: adjustToken, sent to Adjust by
 * Analytics.trackEvent when non-blank, and ownToken, the name buffered for the app's own server.
 * An empty adjustToken means the event is only buffered, and PURCHASE's token is used by
 * trackPurchase instead.
 */
package com.alvira.datingapp.analytics

enum class AnalyticsEvent(val adjustToken: String, val ownToken: String) {
    APP_START("", "appStart"),
    REGISTER("ADJUST_TOKEN_REGISTER", "register"),
    REGISTER_MALE_OVER_35("ADJUST_TOKEN_REGISTER", "registerMaleOver35"),
    CLICK_TICKER("", "ticker"),
    PERFORM_FILTER("", "performSearch"),
    SEND_MESSAGE("ADJUST_TOKEN_SEND_MESSAGE", "chatMessage"),
    SEND_GIFT("ADJUST_TOKEN_SEND_GIFT", "present"),
    SEND_PAID_KISS("ADJUST_TOKEN_SEND_PAID_KISS", "kissPaid"),
    SEND_FREE_KISS("ADJUST_TOKEN_SEND_FREE_KISS", "kissFree"),
    DELETE_CHAT("", "deleteChat"),
    PURCHASE("ADJUST_TOKEN_PURCHASE", "buyCoins"),
    LIKE("ADJUST_TOKEN_LIKE", "like"),
    VIEW_HOTSPOT("", "viewHotspot"),
    RECEIVE_PUSH("", "receivePush"),
    OPEN_PUSH("", "openPush"),
    OPEN_URL("", "openUrl"),
    OPEN_FOREIGN_PROFILE("ADJUST_TOKEN_OPEN_FOREIGN_PROFILE", "openForeignProfile");
}
