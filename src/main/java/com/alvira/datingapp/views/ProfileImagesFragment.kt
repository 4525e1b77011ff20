/*
 * Shows a user's profile images as views in a LinearLayout and, when editable, lets them be
 * changed. Each onUserUpdated call redraws the images and the add button. Image clicks and the add
 * button go to one UserImageHelper, which also receives permission and activity results. When the
 * helper reports a changed position, the fragment redraws and uploads the whole image list through
 * UserRepository, showing only errors to the user.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.model.User
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.editor.UserImageHelper
import com.alvira.datingapp.widgets.NetworkImage

class ProfileImagesFragment : UserFragment() {
    /**
     * Success is ignored; an exception or a list of error codes each opens an error dialog in the
     * given context.
     */
    private class ImageUploadCallback(private val context: Context)
        : ResultCallback<List<String>>() {

        override fun onFirstResult(data: List<String>) {
            // Nothing to do on success
        }

        override fun onError(e: Exception?) {
            DialogUtils.showErrorForException(context, e)
        }

        override fun onErrorCodes(codes: List<Int>) {
            DialogUtils.showErrorDialog(context)
        }
    }

    /**
     * Created lazily in onUserUpdated; until then, clicks, permission results and activity results
     * are dropped by the safe calls.
     */
    private var presenter: UserImageHelper? = null

    /**
     * The position is captured per view, so a click on the third image asks the helper about index
     * 2; when not editable, no click listener is set.
     */
    private fun addImageView(position: Int, image: String, editable: Boolean) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_pager_image, null, false)
        view.findViewById<NetworkImage>(ResourceIds.pagerImage).setImageUrl(image)
        if (editable) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    presenter?.onImageClick(position)
                }
            })
        }
        requireView().findViewById<LinearLayout>(ResourceIds.imageRoot).addView(view)
    }

    /**
     * Uploads the full image list of the current user, not only the changed image; skipped if the
     * fragment has no context or no user.
     */
    private fun sendImages() {
        context?.also { context ->
            user?.also { user ->
                val userRepository = UserRepository(context)
                userRepository.uploadImages(user.images, ImageUploadCallback(context))
            }
        }
    }

    /**
     * Permission results are forwarded as they are; no permission logic runs in the fragment
     * itself.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        presenter?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onUserUpdated(editable: Boolean, user: User) {
        activity?.also { activity ->
            if (presenter == null) {
                // Created once per fragment, so the listener redraws the user held now, not the
                // one of the first call.
                presenter = UserImageHelper(activity, object : UserImageHelper.Listener {
                    override fun onPositionChanged(position: Int) {
                        onUserUpdated(editable, this@ProfileImagesFragment.user ?: user)
                        sendImages()
                    }
                })
            }
            presenter?.setUser(user)
            val imageAdd = requireView().findViewById<ImageView>(ResourceIds.imageAdd)
            // Five images is the cap: with 3 images and editable, the button shows and opens slot
            // 3; with 5 images it is hidden.
            if (editable && user.images.size < 5) {
                imageAdd.visibility = View.VISIBLE
                imageAdd.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter?.onImageClick(user.images.size)
                    }
                })
            } else {
                imageAdd.visibility = View.GONE
            }
            // With four children, the loop removes indices 3, 2 and 1 in that order, going
            // backwards so the remaining indices stay valid, and leaves child 0.
            val imageRoot = requireView().findViewById<LinearLayout>(ResourceIds.imageRoot)
            // Remove the previously added images, the first child stays
            for (child in imageRoot.childCount - 1 downTo 1) {
                imageRoot.removeView(imageRoot.getChildAt(child))
            }
            user.images.forEachIndexed { position, image ->
                addImageView(position, image, editable)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // Image picking and cropping results are handled by the helper
            7460,
            7457,
            69 -> presenter?.onActivityResult(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_tab_images, container, false)
    }
}
