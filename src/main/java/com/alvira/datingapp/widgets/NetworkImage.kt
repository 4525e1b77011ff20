/*
 * ImageView that loads pictures through Glide from a URL or resource, with optional placeholder
 * and error drawables, circle cropping and square sizing. init reads these from XML and preloads
 * the drawables via loadDrawable; each load builds a Glide request for applyRequest, which
 * attaches the settings current at that moment before loading into this view.
 */
package com.alvira.datingapp.widgets

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.alvira.datingapp.StyleableAttrs
import com.alvira.datingapp.model.User
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

class NetworkImage @JvmOverloads constructor(context: Context,
                                             set: AttributeSet?,
                                             defStyle: Int = 0
) : ImageView(context, set, defStyle) {

    var url: String = ""
    var square: Boolean = true
    var placeholder: Drawable? = null
    var error: Drawable? = null
    var round: Boolean = false

    init {

        // Indexes are positions in StyleableAttrs.NetworkImage: 0 error, 1 placeholder, 2 round, 3
        // square.
        context.theme.obtainStyledAttributes(set, StyleableAttrs.NetworkImage, 0, 0).run {

            try {
                val placeholderResource = getResourceId(1, 0)
                val errorResource = getResourceId(0, 0)
                round = getBoolean(2, false)
                square = getBoolean(3, true)

                // A circle needs equal sides, so round overrides square.
                if (round) square = true

                // Must follow reading round, since loadDrawable makes circular versions only when
                // round is set.
                setPlaceholderResource(placeholderResource)
                setErrorResource(errorResource)

            } finally {
                recycle()
            }
        }
    }

    private fun loadDrawable(resource: Int): Drawable? {
        try {
            // Id 0, the getResourceId default, gives null, as does any failure, running out of
            // memory included.
            if (resource > 0) {
                if (round) {
                    val bitmap = BitmapFactory.decodeResource(context.resources,
                            resource)
                    return RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                        isCircular = true
                    }
                }
                return context.getDrawable(resource)
            }
        } catch (e: OutOfMemoryError) {
            return null
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Generic so drawable, GIF and bitmap requests share it; a null placeholder or error is
     * skipped.
     */
    private fun <T> applyRequest(request: RequestBuilder<T>) {
        placeholder?.let { request.placeholder(it) }
        error?.let { request.error(it) }
        if (round) request.apply(RequestOptions.circleCropTransform())
        request.into(this)
    }

    val isContextAlive: Boolean
        get() {
            // Only an Activity can be found dead; other contexts count as alive.
            val context = context ?: return false
            if (context is Activity) {
                return !context.isDestroyed && !context.isFinishing
            }
            return true
        }

    fun setImage(res: Int) {
        val request = Glide.with(context).asDrawable().load(res)
        applyRequest(request)
    }

    fun setImageByUser(user: User) {
        // The gender default is both error and placeholder; a user without images gets an empty
        // URL.
        setErrorResource(user.gender.defaultImageResId)
        placeholder = error
        setImageUrl(if (user.images.size > 0) user.images[0] else "")
    }

    fun setImageUrl(url: String) {
        if (isContextAlive) {
            context?.let { context ->
                if (url.indexOf(".gif") >= 0) {
                    // A URL containing .gif anywhere loads as an animated GIF, others as bitmaps.
                    val request = Glide.with(context).asGif()
                    request.load(url)
                    applyRequest(request)
                } else {
                    Glide.with(context).asBitmap().apply {
                        load(url)
                        applyRequest(this)
                    }
                }
            }

        }
    }

    fun setErrorResource(resource: Int) {
        error = loadDrawable(resource)
    }

    fun setPlaceholderResource(resource: Int) {
        placeholder = loadDrawable(resource)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square reuses the width spec for height, so an exact 300 px width gives 300 px both
        // ways.
        val height = if (square) widthMeasureSpec else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, height)
    }
}
