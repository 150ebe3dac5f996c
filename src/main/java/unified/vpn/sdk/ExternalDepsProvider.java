/*
 * Reads the dependency JSON from the metadata entry named by META_DATA and parses it into
 * DepsData. If there is nothing to parse or any step fails, it returns an empty DepsData whose
 * specs are all null, so callers never get null or an exception.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

class ExternalDepsProvider {

    @NonNull
    private static final String META_DATA = "unified.vpn.sdk.deps";

    @NonNull
    private final ResourceReader resourceReader;
    @NonNull
    private final Gson gson;

    public ExternalDepsProvider(@NonNull ResourceReader resourceReader,
                                @NonNull Gson gson) {
        this.resourceReader = resourceReader;
        this.gson = gson;
    }

    @NonNull
    public DepsData read() {
        try {
            final DepsData deps = gson.fromJson(resourceReader.readMetadataConfig(META_DATA), DepsData.class);
            // Gson returns null when there is no JSON to parse; that case is also turned into an
            // empty DepsData.
            return deps == null ? new DepsData() : deps;
        } catch (Throwable e) {
            return new DepsData();
        }
    }

}
