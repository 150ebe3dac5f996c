/*
 * A type with no members, kept per carrier in CarrierDepsHolder.
 */
package unified.vpn.sdk;

public interface Config {
}
