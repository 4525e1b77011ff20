/*
 * Shows a match between the signed-in user and another user: both profile images, a text naming
 * the other user, and a chat button. onCreate picks one of two layouts from the client's view
 * settings and fills each with the same data under different view ids. The button dismisses the
 * dialog and then opens the chat with foreignUser.
 */
package com.alvira.datingapp.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.SyncRepository
import com.alvira.datingapp.views.ChatActivity
import com.alvira.datingapp.widgets.NetworkImage
import com.google.android.material.button.MaterialButton

class MatchDialog(context: Context, private val myUser: User, private val foreignUser: User) : Dialog(context) {
    fun getForeignUser(): User {
        return foreignUser
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call stays above both
        // layout branches.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The server configuration decides which match layout is shown
        if (SyncRepository(context).client.viewSettings.isNewProfile) {
            setContentView(R.layout.dialog_match_alternative)
            var view = findViewById<NetworkImage>(ResourceIds.dlg_match_altnv_myImage)
            view.setImageByUser(myUser)
            view = findViewById<NetworkImage>(ResourceIds.dlg_match_altnv_foreignImage)
            view.setImageByUser(foreignUser)
            val textView = findViewById<TextView>(ResourceIds.dlg_match_altnv_text)
            // Every case-sensitive occurrence of the username placeholder string in the match text
            // is swapped for foreignUser.name; if the placeholder is absent, the text shows
            // unchanged.
            textView.setText(
                getContext().getString(R.string.match_text)
                    .replace(getContext().getString(R.string.placeholder_username), foreignUser.name, false)
            )
            findViewById<MaterialButton>(ResourceIds.dlg_match_altnv_chatButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog is dismissed before the chat screen opens, and its context is
                    // still used for the start call.
                    dismiss()
                    ChatActivity.start(getContext(), getForeignUser())
                }
            })
        } else {
            // Same binding as the branch above, against the other layout's ids; a change to one
            // branch has to be mirrored here.
            setContentView(R.layout.dialog_match)
            var view = findViewById<NetworkImage>(ResourceIds.dlg_match_myImage)
            view.setImageByUser(myUser)
            view = findViewById<NetworkImage>(ResourceIds.dlg_match_foreignImage)
            view.setImageByUser(foreignUser)
            val textView = findViewById<TextView>(ResourceIds.dlg_match_text)
            textView.setText(
                getContext().getString(R.string.match_text)
                    .replace(getContext().getString(R.string.placeholder_username), foreignUser.name, false)
            )
            (findViewById<Button>(ResourceIds.dlg_match_chatButton)).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    ChatActivity.start(getContext(), getForeignUser())
                }
            })
        }
    }
}
