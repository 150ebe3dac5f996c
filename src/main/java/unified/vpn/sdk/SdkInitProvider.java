/*
 * Holds the global that UnifiedSdkGlobal.getInstance reads; while null, getInstance throws.
 */
package unified.vpn.sdk;

/**
 * Holds the global state that UnifiedSdk.init creates.
 */
class SdkInitProvider {
    static volatile UnifiedSdkGlobal global;
}
