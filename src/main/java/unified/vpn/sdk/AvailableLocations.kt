/*
 * Location names from the backend, parsed from JSON by PartnerApi.locations.
 */
package unified.vpn.sdk

data class AvailableLocations(val locations: List<String>)
