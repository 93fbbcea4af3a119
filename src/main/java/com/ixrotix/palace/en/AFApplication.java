/*
 * Reuses ForeignAFApplication unchanged under the en package.
 */
package com.ixrotix.palace.en;

import com.ixrotix.foreign.ForeignAFApplication;

public class AFApplication extends ForeignAFApplication {
}
