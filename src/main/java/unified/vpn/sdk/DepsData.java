/*
 * Gson target for the dependency metadata JSON. Each field holds a ClassSpec that names the
 * implementation to use for one pluggable dependency: URL rotator factory, key-value storage, HTTP
 * client configurer, log delegate and notification delegate. The JSON key for each field comes
 * from its SerializedName. A key missing from the JSON leaves its field null, and the getter then
 * returns null.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.annotations.SerializedName;

class DepsData {

    /**
     * Read from the JSON key "urlRotator", not from the field name.
     */
    @SerializedName("urlRotator")
    @Nullable
    ClassSpec<UrlRotatorFactory> rotatorFactoryClassSpec;

    @SerializedName("keyValueStorage")
    @Nullable
    ClassSpec<KeyValueStorage> keyValueStorageClassSpec;

    @SerializedName("okHttpConfigurer")
    @Nullable
    ClassSpec<HttpClientConfigurer> okHttpConfigurer;

    @SerializedName("logger")
    @Nullable
    ClassSpec<UnifiedLogDelegate> loggerClassSpec;

    @SerializedName("notificationDelegate")
    @Nullable
    ClassSpec<NotificationDelegate> notificationDelegate;

    @Nullable
    public ClassSpec<UrlRotatorFactory> getRotatorFactoryClassSpec() {
        return rotatorFactoryClassSpec;
    }

    @Nullable
    public ClassSpec<KeyValueStorage> getKeyValueStorageClassSpec() {
        return keyValueStorageClassSpec;
    }

    @Nullable
    public ClassSpec<HttpClientConfigurer> getOkHttpConfigurer() {
        return okHttpConfigurer;
    }


    @Nullable
    public ClassSpec<UnifiedLogDelegate> getLoggerClassSpec() {
        return loggerClassSpec;
    }

    @Nullable
    public ClassSpec<NotificationDelegate> getNotificationDelegate() {
        return notificationDelegate;
    }
}
