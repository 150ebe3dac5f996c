/*
 * Creates a BackendUrlRotatorImpl for a given client. The factory holds the shared collaborators:
 * report URL prefs, Gson, remote config access, resource reader and config source. Each call
 * combines them with the client's URL list and a RemoteConfigRepository built for the client's
 * carrier ID.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

class DefaultUrlRotatorFactory implements UrlRotatorFactory {

    @NonNull
    private final ReportUrlPrefs reportUrlPrefs;
    @NonNull
    private final Gson gson;
    @NonNull
    private final RemoteConfigAccess remoteConfigAccess;
    @NonNull
    private final ResourceReader resourceReader;
    @NonNull
    private UnifiedSdkConfigSource configSource;

    public DefaultUrlRotatorFactory(@NonNull ReportUrlPrefs reportUrlPrefs,
                                    @NonNull Gson gson,
                                    @NonNull RemoteConfigAccess remoteConfigAccess,
                                    @NonNull ResourceReader resourceReader,
                                    @NonNull UnifiedSdkConfigSource configSource) {
        this.reportUrlPrefs = reportUrlPrefs;
        this.gson = gson;
        this.remoteConfigAccess = remoteConfigAccess;
        this.resourceReader = resourceReader;
        this.configSource = configSource;
    }

    @NonNull
    @Override
    public UrlRotator create(@NonNull Context context,
                             @NonNull ClientInfo clientInfo) {
        // A new RemoteConfigRepository is built on every call, keyed by clientInfo.getCarrierId(),
        // so rotators made for different clients each read their own carrier's remote config.
        return new BackendUrlRotatorImpl(gson, clientInfo.getUrls(),
                reportUrlPrefs,
                new RemoteConfigRepository(gson, remoteConfigAccess, clientInfo.getCarrierId()),
                resourceReader,
                configSource);
    }
}
