/*
 * The connection types; PartnerApi.locations sends the constant's name as the "type" parameter.
 */
package unified.vpn.sdk;

public enum ConnectionType {
    HYDRA, OPENVPN
}
