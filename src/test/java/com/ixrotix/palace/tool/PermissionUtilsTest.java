/*
 * Checks that checkAndRequestPermission requests only the permissions not yet granted, and
 * requests nothing once all of them are granted.
 */
package com.ixrotix.palace.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    @Test
    public void onlyMissingPermissionsAreRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only READ_PHONE_STATE is granted, so the request must list READ_EXTERNAL_STORAGE alone.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionUtils.checkAndRequestPermission(activity, permissions);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new activity is used so that the request recorded on the first one cannot leak into
        // the null check below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils.checkAndRequestPermission(activity, permissions);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
