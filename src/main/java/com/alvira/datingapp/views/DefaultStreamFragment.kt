/*
 * A StreamFragment subclass whose view teardown just defers to its parent.
 */
package com.alvira.datingapp.views

class DefaultStreamFragment : StreamFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
