/*
 * Callback that DelayedTask.expire calls when a scheduled delay has run out.
 */
package app.util;

public interface ExpiryListener {
    public void onExpire();
}
