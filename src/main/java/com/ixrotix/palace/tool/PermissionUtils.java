/*
 * Checks runtime permissions and asks, in one system request, only for those not yet granted.
 * Before Android 6.0 nothing is requested, because permissions are granted at install there.
 */
package com.ixrotix.palace.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测
 * <p>
 */
public class PermissionUtils {

    /**
     * The grant result comes back to the activity's onRequestPermissionsResult with this code,
     * 10000.
     */
    private static final int REQUEST_CODE = 10000;

    /**
     * 检查并申请权限
     *
     * @param activity    Activity
     * @param permissions 通过String[]传递所有需要用到的权限，格式举例：
     *                    * String[] PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
     *                    * Manifest.permission.WRITE_EXTERNAL_STORAGE};
     */
    public static void checkAndRequestPermission(Activity activity, String[] permissions) {
        /*
         * 6.0
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        //未申请，申请权限
        List<String> permissionList = new ArrayList<>();
        //逐个判断是否还有未通过的权限
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                // Example: read and write storage with read already granted leaves only write in
                // the list to request.
                permissionList.add(permission);
            }
        }
        //申请权限
        if (permissionList.size() > 0) {
            // Skipped when everything is granted or the array is empty, so the user sees no
            // prompt.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE);
        }
    }


    /**
     * 检查是否有某个权限
     *
     * @param context      上下文对象
     * @param permissionId 权限标识字符串
     */
    public static boolean hasPermission(Context context, String permissionId) {
        return ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED;
    }
}
