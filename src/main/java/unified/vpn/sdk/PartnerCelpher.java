/*
 * Declares no members; PartnerApi takes an instance in its constructor.
 */
package unified.vpn.sdk;

public class PartnerCelpher {
}
