/*
 * Reuses ForeignLaunchActivity unchanged under the en package.
 */
package com.ixrotix.palace.en;

import com.ixrotix.foreign.ForeignLaunchActivity;

public class LaunchActivity extends ForeignLaunchActivity {
}
