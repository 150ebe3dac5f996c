/*
 * Implements Vpn by handing start, stop and clear straight to a CarrierVpn, with no logic of its
 * own; clear is package-private, so only code in this package can call it.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class VpnImpl implements Vpn {

    @NonNull
    private final CarrierVpn carrierVpn;

    VpnImpl(@NonNull CarrierVpn carrierVpn) {
        this.carrierVpn = carrierVpn;
    }

    @Override
    public void start(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        carrierVpn.start(config, callback);
    }

    @Override
    public void stop(@NonNull String reason, @NonNull CompletableCallback callback) {
        carrierVpn.stop(reason, callback);
    }

    void clear() {
        carrierVpn.clear();
    }
}
