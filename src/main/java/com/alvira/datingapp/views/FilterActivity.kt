package com.alvira.datingapp.views

import android.os.Bundle
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.dialog.FilterDialog

/**
 * The search filter as a screen of its own: the filter form over this activity, which closes with
 * it. Confirming saves the filter, which posts the FilterEvent that reloads the stream.
 */
class FilterActivity : BasicActivity() {

    private var filterDialog: FilterDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate, so the theme is in place before any view is created.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        val filter = UserRepository(this).getCurrentUser()?.filter
        // Without a user or a filter there is nothing to edit, so the screen closes.
        if (filter == null) {
            finish()
            return
        }
        filterDialog = FilterDialog(this, filter).apply {
            // Any dismissal, whether confirm, cancel or back, also closes this activity.
            setOnDismissListener { finish() }
            show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dialog asks for permissions through this activity, so the results are passed on to
        // it.
        filterDialog?.onPermissionsResult(requestCode, permissions, grantResults)
    }
}
