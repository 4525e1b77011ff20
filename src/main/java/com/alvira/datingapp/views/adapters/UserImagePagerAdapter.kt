/*
 * Feeds a user's photos to a classic ViewPager. It inflates a fresh page view in each
 * instantiateItem and removes it in destroyItem. There is always at least one page, showing the
 * profile image, even when the user has no images.
 */
package com.alvira.datingapp.views.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.appspartner.flirtme.R
import com.alvira.datingapp.model.User
import com.alvira.datingapp.widgets.NetworkImage

class UserImagePagerAdapter(private val context: Context, private val user: User) : PagerAdapter() {
  private val inflater = LayoutInflater.from(context)

  override fun getCount(): Int {
    // Three images give three pages: page 0 shows the profile image, and pages 1 and 2 show
    // images[1] and images[2]. No images still give one page.
    return Math.max(this.user.images.size, 1)
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    // The page object is the view that instantiateItem returns, so comparing identity is enough.
    return view == obj
  }

  override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
    val inflate = this.inflater.inflate(R.layout.item_pager_image, viewGroup, false)
    val image = inflate.findViewById<NetworkImage>(R.id.itm_pager_image)
    // The first page always shows the user's profile image
    if (position == 0) {
      image.setImageByUser(this.user)
    } else {
      // A page above zero reads images[position]; when images is empty, only page 0 exists, so
      // this branch is never reached.
      image.setImageUrl(this.user.images[position])
    }
    if (inflate.parent != null) {
      (inflate.parent as ViewGroup).removeView(inflate)
    }
    viewGroup.addView(inflate, 0)
    return inflate
  }

  override fun destroyItem(viewGroup: ViewGroup, i: Int, obj: Any) {
    viewGroup.removeView(obj as View)
  }

  /**
   * Returning null means no pager state is saved, so restoreState has nothing to read.
   */
  override fun saveState(): Parcelable? {
    return null
  }

  override fun restoreState(parcelable: Parcelable?, classLoader: ClassLoader?) {}
}
