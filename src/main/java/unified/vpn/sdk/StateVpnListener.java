/*
 * Wraps a VpnStateListener so that repeated identical states are dropped, while changes and all
 * errors pass to the delegate. Equality follows the delegate, so a new wrapper can find and remove
 * an earlier one in a collection.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StateVpnListener implements VpnStateListener {
    @Nullable
    private VpnState lastState = null;
    @NonNull
    private final VpnStateListener delegate;

    public StateVpnListener(@NonNull VpnStateListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void vpnStateChanged(@NonNull VpnState vpnState) {
        // The lock makes the compare-and-set of lastState and the forwarded call one step, so
        // concurrent calls cannot both forward the same state.
        synchronized (this) {
            if (lastState != vpnState) {
                lastState = vpnState;
                delegate.vpnStateChanged(vpnState);
            }
        }
    }

    @Override
    public void vpnError(@NonNull VpnException e) {
        delegate.vpnError(e);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof StateVpnListener) {
            StateVpnListener that = (StateVpnListener) o;
            return delegate.equals(that.delegate);
        }
        // A bare listener compares equal only when it is the very delegate instance.
        if (o instanceof VpnStateListener) {
            return delegate == o;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
