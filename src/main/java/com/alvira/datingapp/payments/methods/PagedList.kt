/*
 * Wraps one page of items; hasMore tells whether another page follows.
 */
package com.alvira.datingapp.payments.methods

class PagedList<T>(val items: List<T>, val hasMore: Boolean)
