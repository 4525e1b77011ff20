/*
 * Runs the image-editing flow for one User across dialogs, runtime permissions and activity
 * results. setUser must come first, and onImageClick remembers the tapped slot in position. The
 * hosting activity must forward onActivityResult and onRequestPermissionsResult here, because the
 * picker, camera and permission answers arrive there. A picked or captured image is written to the
 * cache directory, and its path replaces the remembered slot or is appended. The listener then
 * hears which position changed.
 */
package com.alvira.datingapp.views.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.alvira.datingapp.model.User
import com.alvira.datingapp.permission.PermissionGroup
import com.alvira.datingapp.permission.PermissionHelper
import com.alvira.datingapp.util.DialogUtils
import com.appspartner.flirtme.R
import java.io.File

/**
 * Picks and orders the user's profile images. A tap on a free slot offers the gallery or the
 * camera; a tap on an image offers to make it the main image or to delete it. Each change to
 * user.images is reported with the position it concerns. New images are local files (the
 * camera's picture is its preview) until the upload replaces them.
 */
class UserImageHelper(private val activity: Activity, private val listener: Listener) {

    interface Listener {
        fun onPositionChanged(position: Int)
    }

    /**
     * Null until setUser; while null, onImageClick and onActivityResult do nothing.
     */
    private var user: User? = null
    /**
     * The slot is remembered through the dialog, the permission request and the activity result; a
     * later tap overwrites it.
     */
    private var position = 0
    private val permissionHelper = PermissionHelper(activity)

    fun setUser(user: User) {
        this.user = user
    }

    fun onImageClick(position: Int) {
        val user = user ?: return
        this.position = position
        // Indices below the list size are existing images; any larger index counts as a free slot.
        if (position < user.images.size) {
            val main = activity.getString(R.string.image_main)
            val delete = activity.getString(R.string.delete)
            DialogUtils.showChoiceDialog(activity, activity.getString(R.string.images), arrayListOf(main, delete), object : DialogUtils.Companion.ButtonChoiceListener {
                override fun onButtonSelected(button: String) {
                    if (button == main) {
                        // Example: images [a, b, c] and a tap on 2: c is removed and inserted at
                        // 0, giving [c, a, b], and position 0 is reported.
                        user.images.add(0, user.images.removeAt(position))
                        listener.onPositionChanged(0)
                    } else {
                        // Later images shift down one place; the position reported is the one
                        // removed.
                        user.images.removeAt(position)
                        listener.onPositionChanged(position)
                    }
                }
            })
        } else {
            val gallery = activity.getString(R.string.image_gallery)
            val camera = activity.getString(R.string.image_camera)
            DialogUtils.showChoiceDialog(activity, activity.getString(R.string.images), arrayListOf(gallery, camera), object : DialogUtils.Companion.ButtonChoiceListener {
                override fun onButtonSelected(button: String) {
                    // The choice is matched by its label, so any answer other than the gallery
                    // label opens the camera.
                    requestSource(if (button == gallery) PermissionGroup.GALLERY else PermissionGroup.CAMERA)
                }
            })
        }
    }

    private fun requestSource(group: PermissionGroup) {
        // A held or granted group opens its source; a refused one explains why it is needed.
        permissionHelper.requestPermission(group, object : PermissionHelper.PermissionListener {
            override fun onPermissionGranted(permission: PermissionGroup) = open(permission)
            override fun onPermissionDenied(permission: PermissionGroup) = DialogUtils.showPermissionDialog(activity)
        })
    }

    private fun open(group: PermissionGroup) {
        if (group == PermissionGroup.GALLERY) {
            // The picked image comes back as a content URI in the result's data, which
            // onActivityResult copies to a file.
            activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY)
        } else {
            activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the images untouched.
        if (resultCode != Activity.RESULT_OK) return
        // Any request code other than REQUEST_CAMERA is read as a gallery result.
        val path = when (requestCode) {
            // Without a Bitmap under "data" the result is null and the method stops.
            REQUEST_CAMERA -> (data?.extras?.get("data") as? Bitmap)?.let { saveBitmap(it) }
            else -> data?.data?.let { copyToFile(it) }
        } ?: return
        val user = user ?: return
        // Example: with 3 images and position 5, the path is appended at index 3, and minOf(5, 3)
        // reports 3, the real index. Position 1 replaces image 1 and reports 1.
        if (position < user.images.size) user.images[position] = path else user.images.add(path)
        listener.onPositionChanged(minOf(position, user.images.size - 1))
    }

    private fun saveBitmap(bitmap: Bitmap): String {
        val file = File(activity.cacheDir, "image_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90, written into the cache directory and named by the current
        // milliseconds.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    private fun copyToFile(uri: Uri): String? {
        // openInputStream may return null; then onActivityResult gets no path and stops.
        val input = activity.contentResolver.openInputStream(uri) ?: return null
        val file = File(activity.cacheDir, "image_${System.currentTimeMillis()}.jpg")
        // Both streams are closed by use, also when the copy throws.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The cast only changes the static type; the same array is handed to the helper.
        @Suppress("UNCHECKED_CAST")
        permissionHelper.onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults)
    }

    companion object {
        /**
         * The two codes differ so that onActivityResult can tell camera results apart.
         */
        private const val REQUEST_GALLERY = 7460
        private const val REQUEST_CAMERA = 7457
    }
}
