/*
 * Hosts the screen where the signed-in user edits name, email, birthday, about-me text, password
 * and up to five photos, then saves them through UserRepository. When the user finishes loading,
 * the fields are filled first and only then are the change listeners and the photo helper
 * attached, so the initial fill never counts as an edit. Two dirty flags (profile, photos) and two
 * in-flight flags drive the options menu: Save appears only when something changed and nothing is
 * saving, and a progress bar shows during a save. saveChanges sends the profile update and the
 * image upload as separate requests, and each callback clears only its own flags.
 */
package com.alvira.datingapp.views

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.common.WebPage
import com.alvira.datingapp.model.Profile
import com.alvira.datingapp.model.User
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.util.DateFormatType
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.editor.OnProfileChangedListener
import com.alvira.datingapp.views.editor.ProfileAboutPanel
import com.alvira.datingapp.views.editor.SignupValidator
import com.alvira.datingapp.views.editor.UserImageHelper
import com.alvira.datingapp.widgets.NetworkImage
import com.google.android.material.textfield.TextInputLayout
import java.util.HashMap

class ProfileEditActivity : BasicActivity() {
    /**
     * Created on first use by findCachedView and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Assigned only in the loadUser callback and in onUserUpdated. Reading it earlier throws,
     * which is why the field watchers and the photo helper are created inside that callback.
     */
    private lateinit var user: User

    /**
     * An edit sets a dirty flag to true, and only a successful save of that part sets it back to
     * false. Reverting a field by hand leaves it true.
     */
    private var hasProfileChanges: Boolean = false
    private var hasPhotoChanges: Boolean = false
    /**
     * True while a request of that kind is in flight. saveChanges checks it so the same kind of
     * request is not sent twice.
     */
    private var isProfileSaving: Boolean = false
    private var isPhotosSaving: Boolean = false

    /**
     * Null until the user has loaded. Every use goes through ?., so slot taps, activity results
     * and permission results that arrive earlier are ignored.
     */
    private var photoManager: UserImageHelper? = null
    /**
     * Maps slot position 0–4 to its NetworkImage and is filled by bindImageSlot.
     */
    private val imageViews = HashMap<Int, NetworkImage>()
    private lateinit var aboutMeHelper: ProfileAboutPanel
    private val userService = UserRepository(this)

    /**
     * Calls findViewById once per id and reuses the result afterwards. An id missing from the
     * layout stores null, so the !! throws.
     */
    private fun findCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_edit)
        // The toolbar becomes the action bar so that the Save item inflated in onCreateOptionsMenu
        // appears on it.
        setSupportActionBar(findCachedView(ResourceIds.actProfEditToolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        (findCachedView(ResourceIds.actProfEditToolbar) as Toolbar).setOnMenuItemClickListener { item -> handleMenuItem(item) }

        // Any change made in the about panel marks the profile dirty and redraws the menu.
        aboutMeHelper = ProfileAboutPanel(this, findCachedView(ResourceIds.actProfEditAboutmeRoot), true, object : OnProfileChangedListener {
            override fun onProfileChanged(profile: Profile) {
                setProfileChanged(true)
            }
        })

        // Everything that needs user is set up in this callback. bindUserFields runs before any
        // TextWatcher is added, so its setText calls do not mark the profile dirty.
        userService.loadUser(object: ResultCallback<User>() {
            override fun onBeforeResult(result: User) {
                user = result
                bindUserFields()

                // Any position change reported by the helper redraws all five slots and marks the
                // photos dirty.
                photoManager = UserImageHelper(this@ProfileEditActivity, object : UserImageHelper.Listener {
                    override fun onPositionChanged(position: Int) {
                        bindImages()
                        setPhotoChanged(true)
                    }
                })
                photoManager?.setUser(user)

                val birthdayEdit = findCachedView(ResourceIds.actProfEditBirthday) as AppCompatEditText
                // The date picker is seeded with the current birthday text, and the chosen date is
                // written back in the short display format. The isFinishing check keeps a dialog
                // from opening on a closing activity.
                birthdayEdit.setOnClickListener(View.OnClickListener {
                    if (isFinishing)
                        return@OnClickListener

                    DialogUtils.showDatePicker(this@ProfileEditActivity,
                            (findCachedView(ResourceIds.actProfEditBirthday) as AppCompatEditText).text.toString(),
                            object : DialogUtils.Companion.DateSelectListener {
                        override fun onDateSelected(date: String) {
                            setProfileChanged(true)

                            (findCachedView(ResourceIds.actProfEditBirthday) as AppCompatEditText).setText(date)
                        }
                    })
                })

                val emailEdit = findCachedView(ResourceIds.actProfEditEmail) as AppCompatEditText
                emailEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // The live text is compared with the loaded email, and any difference marks
                    // the profile dirty. The comparison is between an editable CharSequence and a
                    // String.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (s != user.email) {
                            setProfileChanged(true)
                        }
                    }

                })

                val nameEdit = findCachedView(ResourceIds.actProfEditName) as AppCompatEditText
                nameEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Same rule as the email field, applied to the loaded name.
                        if (s != user.name) {
                            setProfileChanged(true)
                        }
                    }

                })

                val aboutMeEdit = findCachedView(ResourceIds.actProfEditAboutMe) as AppCompatEditText
                aboutMeEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // This assumes the loaded user has a profile; a null profile throws here.
                        if (s != user.profile!!.aboutMe) {
                            setProfileChanged(true)
                        }
                    }

                })

                val passwordEdit = findCachedView(ResourceIds.actProfEditPasswordNew) as AppCompatEditText
                passwordEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Typing any new password marks the profile dirty. Clearing the field again
                    // does not undo that.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (!TextUtils.isEmpty(s)) {
                            setProfileChanged(true)
                        }
                    }

                })
            }
        })

        // This link is wired at once, independent of the user load. Its visibility is set later in
        // bindUserFields.
        val textView = findCachedView(ResourceIds.actProfEditForgetPassword) as TextView
        textView.paintFlags = textView.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
        textView.setOnClickListener { WebViewActivity.Launcher.start(this@ProfileEditActivity, WebPage.FORGET_PASSWORD) }

        // The slots get positions 0–4 before the user loads. A tap before then reaches a null
        // photoManager and does nothing.
        bindImageSlot(findCachedView(ResourceIds.actProfEditImage1) as NetworkImage, 0)
        bindImageSlot(findCachedView(ResourceIds.actProfEditImage2) as NetworkImage, 1)
        bindImageSlot(findCachedView(ResourceIds.actProfEditImage3) as NetworkImage, 2)
        bindImageSlot(findCachedView(ResourceIds.actProfEditImage4) as NetworkImage, 3)
        bindImageSlot(findCachedView(ResourceIds.actProfEditImage5) as NetworkImage, 4)
    }

    /**
     * Shows the plus placeholder, routes taps to the picker for this position and records the view
     * in imageViews.
     */
    private fun bindImageSlot(imageView: NetworkImage, position: Int) {
        imageView.setPlaceholderResource(R.drawable.plus)
        imageView.setOnClickListener(View.OnClickListener { openPhotoPicker(position) })
        imageViews.put(position, imageView)
    }

    /**
     * Name, email and about-me are rewritten only when they differ from the user. A re-bind with
     * unchanged values therefore does not fire the text watchers. A null aboutMe is compared as an
     * empty string.
     */
    private fun bindUserFields() {
        if ((findCachedView(ResourceIds.actProfEditName) as AppCompatEditText).text.toString() != user.name) {
            (findCachedView(ResourceIds.actProfEditName) as AppCompatEditText).setText(user.name)
        }

        if ((findCachedView(ResourceIds.actProfEditEmail) as AppCompatEditText).text.toString() != user.email) {
            (findCachedView(ResourceIds.actProfEditEmail) as AppCompatEditText).setText(user.email)
        }

        if ((findCachedView(ResourceIds.actProfEditAboutMe) as AppCompatEditText).text.toString() != (user.profile!!.aboutMe ?: "")) {
            (findCachedView(ResourceIds.actProfEditAboutMe) as AppCompatEditText).setText(user.profile!!.aboutMe)
        }

        (findCachedView(ResourceIds.actProfEditBirthday) as AppCompatEditText).setText(
                if (TextUtils.isEmpty(user.birthday)) ""
                else DateHelpers.convertDateFormat(this@ProfileEditActivity, user.birthday!!, DateFormatType.BACKEND_DATE, DateFormatType.FRONTEND_DATE_SHORT)
                )

        // The current-password field and the forgot-password link are shown only for accounts that
        // already have a password.
        val showPasswordEdit = user.hasPassword

        (findCachedView(ResourceIds.actProfEditForgetPassword) as TextView).visibility = if (showPasswordEdit) View.VISIBLE else View.GONE
        (findCachedView(ResourceIds.actProfEditPasswordLayout) as TextInputLayout).visibility = if (showPasswordEdit) View.VISIBLE else View.GONE

        aboutMeHelper.bindProfile(user.profile!!)

        bindImages()
    }

    /**
     * Slot 1 is filled from the user object as a whole. Slots 2–5 take images[1]..images[4] or an
     * empty URL when the list is shorter. Example: with 3 images, slots 2 and 3 show images[1] and
     * images[2], and slots 4 and 5 get "".
     */
    private fun bindImages() {
        (findCachedView(ResourceIds.actProfEditImage1) as NetworkImage).setImageByUser(user)
        (findCachedView(ResourceIds.actProfEditImage2) as NetworkImage).setImageUrl(if (user.images.size > 1) user.images[1] else "")
        (findCachedView(ResourceIds.actProfEditImage3) as NetworkImage).setImageUrl(if (user.images.size > 2) user.images[2] else "")
        (findCachedView(ResourceIds.actProfEditImage4) as NetworkImage).setImageUrl(if (user.images.size > 3) user.images[3] else "")
        (findCachedView(ResourceIds.actProfEditImage5) as NetworkImage).setImageUrl(if (user.images.size > 4) user.images[4] else "")
    }

    /**
     * Replaces the held user and redraws every field from it. The dirty flags are left as they
     * are.
     */
    override fun onUserUpdated(user: User) {
        this.user = user
        this.bindUserFields()
    }

    /**
     * Only the three codes listed below are passed to the photo helper. Every other code goes to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request codes handled by the image picker
            7460,
            7457,
            69 -> photoManager?.onActivityResult(requestCode, resultCode, data)

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Every permission result is passed to the photo helper, with no call to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        photoManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * This runs again after each invalidateOptionsMenu. Example: photos dirty while the profile is
     * saving gives no Save item and a visible progress bar. It returns true so the menu is still
     * shown when Save is not inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if ((hasPhotoChanges || hasProfileChanges) && !isProfileSaving && !isPhotosSaving) {
            menuInflater.inflate(R.menu.save, menu)
        }

        (findCachedView(ResourceIds.actProfEditLoading) as ProgressBar).visibility = if (isProfileSaving || isPhotosSaving) View.VISIBLE else View.GONE

        return true
    }

    /**
     * With unsaved changes, a dialog asks what to do: one choice saves with followedBack = true,
     * the other leaves and drops the edits. Exceptions from showing the dialog are logged, not
     * rethrown.
     */
    override fun onBackPressed() {
        try {
            if (hasProfileChanges || hasPhotoChanges) {
                if (isFinishing)
                    return

                DialogUtils.showSaveChangesDialog(this@ProfileEditActivity, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        saveChanges(true)
                    }
                }, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Calls the superclass back handling directly, so this override's dialog
                        // check is skipped.
                        super@ProfileEditActivity.onBackPressed()
                    }
                })

            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            Log.e("ProfileEdit SaveDialog", "Cannot go back: $e")
        }

    }

    /**
     * The toolbar up arrow uses the same flow, so the unsaved-changes prompt applies to it too.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The menu is rebuilt only when the flag actually flips, so repeated keystrokes do not rebuild
     * it each time.
     */
    private fun setPhotoChanged(value: Boolean) {
        if (hasPhotoChanges != value) {
            hasPhotoChanges = value
            this@ProfileEditActivity.invalidateOptionsMenu()
        }
    }

    private fun setProfileChanged(value: Boolean) {
        if (hasProfileChanges != value) {
            hasProfileChanges = value
            this@ProfileEditActivity.invalidateOptionsMenu()
        }
    }

    private fun openPhotoPicker(position: Int) {
        photoManager?.onImageClick(position)
    }

    /**
     * followedBack is true only when called from the back dialog. Each successful callback then
     * calls onBackPressed again once its counterpart's dirty flag is already clear. That call
     * finds no changes and leaves the screen.
     */
    private fun saveChanges(followedBack: Boolean = false) {
        if (hasProfileChanges && !isProfileSaving) {
            // A new password typed with an empty current password is rejected for accounts that
            // have a password. Returning here also skips the photo upload further down.
            if (!TextUtils.isEmpty((findCachedView(ResourceIds.actProfEditPasswordNew) as AppCompatEditText).text)
                    && TextUtils.isEmpty((findCachedView(ResourceIds.actProfEditPassword) as AppCompatEditText).text)) {
                if (user.hasPassword) {
                    (findCachedView(ResourceIds.actProfEditPasswordLayout) as TextInputLayout).error = getString(R.string.err_wrong_password)
                    return
                }
            }

            (findCachedView(ResourceIds.actProfEditPasswordLayout) as TextInputLayout).error = null

            // Errors from the previous attempt are cleared before validating again.
            SignupValidator.clearErrors(
                (findCachedView(ResourceIds.actProfEditNameLayout) as TextInputLayout),
                (findCachedView(ResourceIds.actProfEditEmailLayout) as TextInputLayout),
                (findCachedView(ResourceIds.actProfEditBirthdayLayout) as TextInputLayout),
                (findCachedView(ResourceIds.actProfEditPasswordNewLayout) as TextInputLayout)
            )
            // The field values are copied into user before validation, so user holds the edited
            // values even when validation then fails. The birthday is converted back from the
            // display format to the backend format.
            user.name = (findCachedView(ResourceIds.actProfEditName) as AppCompatEditText).text.toString()
            user.email = (findCachedView(ResourceIds.actProfEditEmail) as AppCompatEditText).text.toString()
            user.birthday = DateHelpers.convertDateFormat(
                this@ProfileEditActivity,
                (findCachedView(ResourceIds.actProfEditBirthday) as AppCompatEditText).text.toString(),
                DateFormatType.FRONTEND_DATE_SHORT,
                DateFormatType.BACKEND_DATE
            )
            user.profile!!.aboutMe = (findCachedView(ResourceIds.actProfEditAboutMe) as AppCompatEditText).text.toString()
            user.avatar = (findCachedView(ResourceIds.actProfEditPasswordNew) as AppCompatEditText).text.toString()
            user.pushToken = (findCachedView(ResourceIds.actProfEditPassword) as AppCompatEditText).text.toString()

            val errors = SignupValidator.validateSignup(user.email, user.birthday, user.name, user.avatar, false)

            // On validation errors no request is sent. isProfileSaving stays false and the profile
            // stays dirty, so Save remains available.
            if (errors.size > 0) {
                SignupValidator.showFieldErrors(
                    this,
                    (findCachedView(ResourceIds.actProfEditNameLayout) as TextInputLayout),
                    (findCachedView(ResourceIds.actProfEditEmailLayout) as TextInputLayout),
                    (findCachedView(ResourceIds.actProfEditBirthdayLayout) as TextInputLayout),
                    (findCachedView(ResourceIds.actProfEditPasswordNewLayout) as TextInputLayout),
                    errors
                )
            } else {
                // Set before the request goes out so that the menu refresh at the end of this
                // method hides Save and shows the progress bar.
                isProfileSaving = true
                userService.updateUser(user, object : ResultCallback<User>() {
                    // setProfileChanged(false) also rebuilds the menu, so no separate invalidate
                    // is needed here.
                    override fun onBeforeResult(result: User) {
                        isProfileSaving = false
                        setProfileChanged(false)
                        if (followedBack && !hasPhotoChanges) {
                            this@ProfileEditActivity.onBackPressed()
                        }
                    }

                    // The profile stays dirty, so the rebuilt menu offers Save again. The error
                    // dialog is skipped while finishing.
                    override fun onError(e: Exception) {
                        super.onError(e)

                        isProfileSaving = false
                        this@ProfileEditActivity.invalidateOptionsMenu()
                        if (isFinishing)
                            return
                        DialogUtils.showErrorForException(this@ProfileEditActivity, e)
                    }

                    override fun onErrorCodes(errors: List<Int>) {
                        isProfileSaving = false
                        // A login or password error code is shown on the current-password field.
                        // Other codes go to showFieldErrors, and when it returns false the generic
                        // error dialog is shown.
                        if (errors.contains(ApiErrorCode.LOGIN_INVALID.errorNumber) || errors.contains(ApiErrorCode.PASSWORD_INVALID.errorNumber)) {
                            (findCachedView(ResourceIds.actProfEditPasswordLayout) as TextInputLayout).error = getString(R.string.err_wrong_password)
                        } else {
                            if (!SignupValidator.showFieldErrors(
                                    this@ProfileEditActivity,
                                    (findCachedView(ResourceIds.actProfEditNameLayout) as TextInputLayout),
                                    (findCachedView(ResourceIds.actProfEditEmailLayout) as TextInputLayout),
                                    (findCachedView(ResourceIds.actProfEditBirthdayLayout) as TextInputLayout),
                                    (findCachedView(ResourceIds.actProfEditPasswordNewLayout) as TextInputLayout),
                                    errors)) {
                                if (!isFinishing)
                                    DialogUtils.showErrorDialog(this@ProfileEditActivity)
                            }
                        }

                        this@ProfileEditActivity.invalidateOptionsMenu()
                    }
                })
            }
        }

        // The upload runs separately from the profile request and may start while that request is
        // in flight. It sends the user's current image list.
        if (hasPhotoChanges && !isPhotosSaving) {
            isPhotosSaving = true
            userService.uploadImages(user.images, object : ResultCallback<List<String>>() {
                override fun onBeforeResult(result: List<String>) {
                    isPhotosSaving = false
                    setPhotoChanged(false)

                    // Mirrors the profile callback: leave the screen only when the profile part
                    // has no changes left.
                    if (followedBack && !hasProfileChanges) {
                        this@ProfileEditActivity.onBackPressed()
                    }
                }

                override fun onError(e: Exception) {
                    isPhotosSaving = false
                    this@ProfileEditActivity.invalidateOptionsMenu()
                    if (isFinishing)
                        return
                    DialogUtils.showErrorForException(this@ProfileEditActivity, e)
                }

                // Photos stay dirty after a failure, so Save reappears once the menu is rebuilt.
                override fun onErrorCodes(errors: List<Int>) {
                    isPhotosSaving = false
                    this@ProfileEditActivity.invalidateOptionsMenu()
                    if (isFinishing)
                        return
                    DialogUtils.showErrorDialog(this@ProfileEditActivity)
                }
            })
        }

        // One menu refresh covers whichever requests were started, so Save hides and the progress
        // bar shows.
        if (isProfileSaving || isPhotosSaving) {
            this@ProfileEditActivity.invalidateOptionsMenu()
        }
    }

    /**
     * The Save item starts a save with followedBack = false, so the screen stays open. Other items
     * return false.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            saveChanges()
            return true
        }

        return false
    }
}
