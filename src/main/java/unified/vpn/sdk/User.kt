/*
 * Holds a user's id; as a data class, equal ids make equal users.
 */
package unified.vpn.sdk

data class User(val id: String)
