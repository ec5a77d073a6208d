/* Stand-in for the OpenFeint SDK (its servers are gone): its dashboard, which signs the
 * local player in. */
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

public class Dashboard {
    public static void open() {
        OpenFeint.login();
    }
}
