package com.alvira.datingapp.views.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.appspartner.flirtme.R

/**
 * Dialog that hosts an arbitrary fragment as a child inside a full-screen container; the fragment
 * is supplied through the constructor. Recreated by the framework, it has none and only keeps
 * the child its fragment manager restored.
 */
class ChildFragmentDialog(private val fragment: Fragment?) : DialogFragment() {

    constructor() : this(null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = fragment ?: return

        // Host the given fragment inside the dialog's container view
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // replace rather than add, so a second call does not stack a copy of the fragment in the
        // same container.
        transaction.replace(view.findViewById<View>(R.id.dlg_frgmnt_dialogContainer).id, fragment)
        transaction.commit()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here rather than in onViewCreated.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, so it belongs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_fragment, container)
    }
}
