/*
 * Shows a profile's about-me values inside rootView, one row per AboutMeType. Construction sets
 * each row's icon, title and placeholder text; in editable mode it makes the row clickable,
 * otherwise it hides the row's edit icon. bindProfile then fills in the values. A click opens an
 * AboutMeDialog preset with the profile's current keys. The chosen keys are written back into the
 * profile, the row is refreshed and the listener is told.
 */
package com.alvira.datingapp.views.editor

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.filters.AboutMeType
import com.alvira.datingapp.model.Profile
import com.alvira.datingapp.views.AboutMeDialog
import com.alvira.datingapp.views.ActionListener

class ProfileAboutPanel(
    private val activity: Activity,
    private val rootView: View,
    private val editable: Boolean = false,
    listener: OnProfileChangedListener? = null
) {
    /**
     * Assigned in the init block at the end of the class, after the rows are bound.
     */
    private val listener: OnProfileChangedListener?
    private var profile: Profile? = null
    fun getActivity(): Activity {
        return activity
    }

    fun getListener(): OnProfileChangedListener? {
        return listener
    }

    private fun findItemView(type: AboutMeType): View {
        // The when has no else branch, so each AboutMeType needs a row id here; a new type will
        // not compile until one is added.
        return when (type) {
            AboutMeType.GENDER -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_gender)
            AboutMeType.INTERESTS -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_interest)
            AboutMeType.HEIGHT -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_height)
            AboutMeType.FIGURE -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_figure)
            AboutMeType.CHILDREN -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_children)
            AboutMeType.SMOKING -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_smoking)
            AboutMeType.ALCOHOL -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_alcohol)
            AboutMeType.QUALIFICATION -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_qualification)
            AboutMeType.OCCUPATION -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_occupation)
            AboutMeType.LANGUAGES -> rootView.findViewById(ResourceIds.lyt_prof_abt_profile_languages)
        }
    }

    private fun bindItem(type: AboutMeType) {
        val view: View = findItemView(type)
        val imageView: ImageView = view.findViewById(R.id.itm_prfle_abt_image)
        val headlineView: TextView = view.findViewById(R.id.itm_prfle_abt_headline)
        val textView: TextView = view.findViewById(R.id.itm_prfle_abt_text)
        imageView.setImageResource(type.iconResId)
        headlineView.text = type.getTitle(activity)
        textView.text = activity.getString(R.string.no_specification)
        // Only editable panels get a click listener, and clicks do nothing until bindProfile has
        // supplied a profile.
        if (editable) {
            view.setOnClickListener(ItemClickListener(type))
        } else {
            val editIcon: ImageView = view.findViewById(ResourceIds.itm_prfle_abt_icEdit)
            editIcon.visibility = View.GONE
        }
    }

    private fun updateItem(type: AboutMeType) {
        val profile = this.profile
        if (profile != null) {
            val view: View = findItemView(type)
            val values: List<String> = type.getValuesFromProfile(activity, profile)
            // Values are comma-joined, so two values give "A, B"; no values or only blank text
            // falls back to the no-specification string.
            val text = values.joinToString(", ")
            val textView: TextView = view.findViewById(ResourceIds.itm_prfle_abt_text)
            textView.text = if (!text.isBlank()) text else activity.getString(R.string.no_specification)
        }
    }

    fun bindProfile(profile: Profile) {
        // Stored so that later clicks and updateItem calls read this profile; each row is then
        // refreshed.
        this.profile = profile
        for (type in AboutMeType.values()) updateItem(type)
    }

    private inner class ItemClickListener(private val type: AboutMeType) : View.OnClickListener {
        override fun onClick(v: View) {
            val profile = this@ProfileAboutPanel.profile
            if (profile != null) {
                val dialog = AboutMeDialog(
                    getActivity(),
                    type,
                    type.getKeysFromProfile(profile),
                    SelectionListener(profile)
                )
                dialog.show()
            }
        }

        /**
         * Keeps the profile that was bound when the dialog opened, so a selection changes that
         * object even if bindProfile has since replaced it.
         */
        private inner class SelectionListener(profile: Profile) : ActionListener {
            private val profile: Profile

            override fun onItemsSelected(
                type: AboutMeType,
                selectedKeys: ArrayList<String>
            ) {
                // Keys go into the profile first, so updateItem reads the new values before the
                // listener is notified.
                type.setToProfile(profile, selectedKeys)
                updateItem(type)
                if (getListener() != null) getListener()!!.onProfileChanged(profile)
            }

            override fun onPairSelected(firstInput: String, secondInput: String) {
                // do nothing
            }

            init {
                this.profile = profile
            }
        }
    }

    /**
     * Runs after all property initializers, so rootView and editable are set when the rows are
     * bound.
     */
    init {
        for (type in AboutMeType.values()) bindItem(type)
        this.listener = listener
    }
}
