/*
 * Each group lists the Android permissions requested together and an offset that PermissionHelper
 * adds to 100 to form its request code, so CAMERA uses 103.
 */
package com.alvira.datingapp.permission

import android.Manifest

enum class PermissionGroup(
    val permissionNames: Array<String>,
    val requestOffset: Int
) {
    LOCATION(arrayOf( Manifest.permission.ACCESS_COARSE_LOCATION), 0),
    GALLERY(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 2),
    CAMERA(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE), 3);
}
