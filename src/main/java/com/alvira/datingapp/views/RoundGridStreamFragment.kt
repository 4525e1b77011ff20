package com.alvira.datingapp.views

/**
 * Marker subclass: its type alone selects the round three-column grid in StreamFragment.
 */
class RoundGridStreamFragment : StreamFragment()
