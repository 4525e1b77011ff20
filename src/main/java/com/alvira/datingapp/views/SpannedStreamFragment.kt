/*
 * Declares a stream fragment type that StreamFragment checks to choose its spanned layout.
 */
package com.alvira.datingapp.views

class SpannedStreamFragment : StreamFragment()
