/* Stand-in for the OpenFeint SDK (its servers are gone): the app's hooks for SDK events; none are used. */
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
