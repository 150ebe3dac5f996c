/*
 * Picks the backend url to use and keeps a per-url record of outcomes in ReportUrlPrefs. provide()
 * builds a fresh candidate list on every call, so changes to the config source or the remote
 * config apply to the next pick. success and failure feed the counts that order that pick.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Gives the url with the fewest reported failures: of the urls set by UnifiedSdk.update, else the
 * client's, and, with fallback urls on, those under "fallback_urls" in the remote config.
 */
class BackendUrlRotatorImpl implements UrlRotator {

    @NonNull
    private final List<String> urls;
    @NonNull
    private final ReportUrlPrefs reportUrlPrefs;
    @NonNull
    private final RemoteConfigRepository remoteConfigRepository;
    @NonNull
    private final UnifiedSdkConfigSource configSource;

    BackendUrlRotatorImpl(@NonNull Gson gson,
                          @NonNull List<String> urls,
                          @NonNull ReportUrlPrefs reportUrlPrefs,
                          @NonNull RemoteConfigRepository remoteConfigRepository,
                          @NonNull ResourceReader resourceReader,
                          @NonNull UnifiedSdkConfigSource configSource) {
        this.urls = urls;
        this.reportUrlPrefs = reportUrlPrefs;
        this.remoteConfigRepository = remoteConfigRepository;
        this.configSource = configSource;
    }

    @NonNull
    @Override
    public String provide() {
        // Urls from the config source replace the constructor's list when they are non-empty and
        // are never merged with it. Copying into a new list keeps the sort from reordering either
        // source list.
        List<String> candidates = new ArrayList<>(configSource.urls().isEmpty() ? urls : configSource.urls());
        Object fallbackUrls = configSource.useFallbackUrls() ? remoteConfigRepository.get("fallback_urls") : null;
        // Anything other than a List under "fallback_urls" is ignored, and each element is turned
        // into text with String.valueOf.
        if (fallbackUrls instanceof List) {
            for (Object url : (List<?>) fallbackUrls) {
                candidates.add(String.valueOf(url));
            }
        }
        // List.sort is stable, so among equal failure counts the earlier url wins: with failures
        // a=2, b=0 and c=0 the order becomes b, c, a, and b is returned. An empty candidate list
        // makes get(0) throw IndexOutOfBoundsException.
        candidates.sort(Comparator.comparingInt(reportUrlPrefs::failures));
        return candidates.get(0);
    }

    @Override
    public void success(@NonNull String url) {
        reportUrlPrefs.report(url, true);
    }

    @Override
    public void failure(@NonNull String url, @NonNull Exception e) {
        reportUrlPrefs.report(url, false);
    }
}
