/*
 * Returned by listen methods; cancel() stops the listener it was issued for.
 */
package unified.vpn.sdk;

public interface ObservableSubscription {
    void cancel();
}
