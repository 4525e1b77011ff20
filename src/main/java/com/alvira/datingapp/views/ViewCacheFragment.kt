/*
 * Plain Fragment base that FilterFragment and UserFragment extend, adding no behavior.
 */
package com.alvira.datingapp.views

import androidx.fragment.app.Fragment

open class ViewCacheFragment : Fragment()
