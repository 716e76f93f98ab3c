/*
 * Callback that hands back a single integer status as its result.
 */
package ad.splash.view;


public interface StatusCallback {
    void onResult(int status);
}
