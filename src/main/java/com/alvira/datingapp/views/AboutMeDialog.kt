/*
 * Builds one AlertDialog in either of two forms, chosen by the constructor used. Each secondary
 * constructor stores a build step, and show creates the builder, applies that step, adds a cancel
 * button and shows the dialog; results reach the listener only from the OK button.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvira.datingapp.filters.AboutMeType
import com.alvira.datingapp.views.adapters.AboutMeSelectAdapter
import com.appspartner.flirtme.R

/**
 * Edits one profile value. The text form hands back (first, second): the current and the new
 * password in password mode, otherwise an empty first and the edited text. The selection form
 * hands back the keys chosen among the type's options.
 */
class AboutMeDialog private constructor(private val context: Context, private val listener: ActionListener) {

    /**
     * Left empty by the private constructor; each public constructor replaces it, so show runs the
     * step of the form chosen.
     */
    private var build: (AlertDialog.Builder) -> Unit = {}

    constructor(context: Context, text: String, errorResId: Int, passwordMode: Boolean, listener: ActionListener) : this(context, listener) {
        build = { builder ->
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            layout.setPadding(padding, padding, padding, 0)
            val current = EditText(context)
            val edit = EditText(context)
            if (passwordMode) {
                // In password mode a current-password field is added above the new-password field;
                // otherwise only the edit field, prefilled with text, is shown. The views are made
                // inside the build step, so each call to show gets fresh fields.
                current.hint = context.getString(R.string.password)
                current.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                layout.addView(current)
                edit.hint = context.getString(R.string.password_new)
                edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                edit.setText(text)
            }
            if (errorResId > 0) edit.error = context.getString(errorResId)
            layout.addView(edit)
            builder.setView(layout)
            builder.setPositiveButton(R.string.ok) { _, _ ->
                listener.onPairSelected(if (passwordMode) current.text.toString() else "", edit.text.toString())
            }
        }
    }

    constructor(activity: Activity, type: AboutMeType, selectedKeys: ArrayList<String>, listener: ActionListener) : this(activity as Context, listener) {
        // The adapter receives a copy of selectedKeys, and that copy is what OK hands to
        // onItemsSelected, so the caller's list is left as it was.
        build = { builder ->
            val keys = ArrayList(selectedKeys)
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = AboutMeSelectAdapter(context, AboutMeType.getOptionMap(context, type), keys, type.multiselect)
            builder.setTitle(type.getTitle(context))
            builder.setView(list)
            builder.setPositiveButton(R.string.ok) { _, _ -> listener.onItemsSelected(type, keys) }
        }
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
        build(builder)
        // A null listener lets Cancel just dismiss, so neither listener method is called.
        builder.setNegativeButton(R.string.cancel, null)
        return builder.show()
    }
}
