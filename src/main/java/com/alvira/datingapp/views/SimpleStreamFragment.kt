/*
 * A StreamFragment subclass whose view teardown just calls the parent's.
 */
package com.alvira.datingapp.views

class SimpleStreamFragment : StreamFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
