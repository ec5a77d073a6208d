/* Stand-in for the OpenFeint SDK (its servers are gone): the game's keys. */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
    public OpenFeintSettings(String name, String key, String secret, String id,
            Map<String, Object> options) {
    }
}
