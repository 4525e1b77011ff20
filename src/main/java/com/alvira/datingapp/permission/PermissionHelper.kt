/*
 * Checks and requests groups of Android runtime permissions for an activity and reports the
 * outcome to a listener. requestPermission keeps one group and listener at a time. The activity
 * must pass its permission results to onRequestPermissionsResult, which matches them by request
 * code 100 plus the group's offset.
 */
package com.alvira.datingapp.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

class PermissionHelper(private val activity: Activity) {
    /**
     * Only the latest request is kept: a newer call replaces both fields, so a result for an
     * earlier group no longer matches the request code.
     */
    private var permissionListener: PermissionListener? = null
    private var requestedPermission: PermissionGroup? = null

    fun hasPermission(permission: PermissionGroup): Boolean {
        // Below API 23 every group counts as held; otherwise each permission in the group must be
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permissionName in permission.permissionNames) {
                if (activity.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) return false
            }
        }
        return true
    }

    fun requestPermission(permission: PermissionGroup, listener: PermissionListener) {
        requestedPermission = permission
        permissionListener = listener
        // Below API 23, or when already granted, no dialog is shown and onPermissionGranted is
        // called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission(permission)) {
            activity.requestPermissions(
                permission.permissionNames,
                100 + permission.requestOffset
            )
        } else listener.onPermissionGranted(permission)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Copied to locals so the null checks below hold for the rest of the method.
        val requestedPermission = requestedPermission
        val permissionListener = permissionListener
        if (requestedPermission != null && permissionListener != null) {
            // For example, GALLERY expects 102; a code for any other group is ignored and neither
            // callback runs.
            if (requestCode == 100 + requestedPermission.requestOffset) {
                // The listener is chosen from the current grant state rather than from
                // grantResults.
                if (hasPermission(requestedPermission)) permissionListener.onPermissionGranted(requestedPermission) else permissionListener.onPermissionDenied(
                    requestedPermission
                )
            }
        }
    }

    /**
     * Implemented by callers of requestPermission; a matching result calls exactly one of these
     * methods.
     */
    interface PermissionListener {
        fun onPermissionGranted(permission: PermissionGroup)
        fun onPermissionDenied(permission: PermissionGroup)
    }
}
