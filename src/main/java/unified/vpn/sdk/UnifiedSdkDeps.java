/*
 * Builds the SDK's shared objects and registers them in DepsLocator. configure reads override
 * class specs through ExternalDepsProvider, installs the logger first, then builds storage, bus,
 * config source and the VPN stack on that one storage. Objects passed to single come back as the
 * same instance on every provide, while the factories registered after them build objects on
 * demand from the context and these shared pieces. executor picks the callback executor for a
 * CallbackMode.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers every dependency of the SDK in DepsLocator.
 */
class UnifiedSdkDeps {

    @NonNull
    static final String SDK_VERSION = "1.0.0";

    /**
     * Posts each command to the main looper, so UI-mode callbacks run on the main thread in
     * posting order.
     */
    @NonNull
    private static final Executor UI_EXECUTOR = command -> new Handler(Looper.getMainLooper()).post(command);
    /**
     * One thread, so BACKGROUND-mode callbacks also run one at a time and in order, off the main
     * thread.
     */
    @NonNull
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();

    @NonNull
    static Executor executor(@NonNull UnifiedSdkConfig.CallbackMode mode) {
        return mode == UnifiedSdkConfig.CallbackMode.UI ? UI_EXECUTOR : BACKGROUND_EXECUTOR;
    }

    /**
     * Classes named in the "unified.vpn.sdk.deps" meta-data replace the defaults.
     */
    static synchronized void configure(@NonNull Context context) {
        // configure is synchronized, so concurrent calls register one after another rather than
        // mixed.
        Gson gson = new Gson();
        ResourceReader resourceReader = new ResourceReader(context);
        DepsData deps = new ExternalDepsProvider(resourceReader, gson).read();
        // Set before anything else is built, so logging from the objects below already uses the
        // chosen delegate.
        Logger.delegate = orDefault(deps.getLoggerClassSpec(), Logger.LOGCAT);

        // Every store below shares this storage, so an override changes where all of them persist.
        KeyValueStorage storage = orDefault(deps.getKeyValueStorageClassSpec(), new PrefsKeyValueStorage(context));
        EventBus eventBus = new EventBus();
        UnifiedSdkConfigSource configSource = new UnifiedSdkConfigSource(storage, gson);
        RemoteConfigAccess remoteConfigAccess = new RemoteConfigAccess(storage);
        ReportUrlPrefs reportUrlPrefs = new ReportUrlPrefs(storage, gson);
        UrlRotatorFactory urlRotatorFactory = orDefault(deps.getRotatorFactoryClassSpec(),
                new DefaultUrlRotatorFactory(reportUrlPrefs, gson, remoteConfigAccess, resourceReader, configSource));
        HttpClientConfigurer httpClientConfigurer = orDefault(deps.getOkHttpConfigurer(), builder -> {
        });
        // RemoteVpn is made here with its listeners unset; UnifiedSdkGlobal's constructor fills
        // them in.
        RemoteVpnBolts remoteVpnBolts = new RemoteVpnBolts(new RemoteVpn(context, eventBus,
                orDefault(deps.getNotificationDelegate(), new DefaultNotificationDelegate())));

        DepsLocator locator = DepsLocator.instance();
        single(Gson.class, gson);
        single(KeyValueStorage.class, storage);
        single(EventBus.class, eventBus);
        single(UnifiedSdkConfigSource.class, configSource);
        single(CarrierDepsHolder.class, new CarrierDepsHolder());
        single(DeviceIDProvider.class, new DeviceIDProvider(storage));
        single(SwitcherParametersReader.class, new SwitcherParametersReader());
        single(RemoteConfigAccess.class, remoteConfigAccess);
        single(ReportUrlPrefs.class, reportUrlPrefs);
        single(UrlRotatorFactory.class, urlRotatorFactory);
        single(HttpClientConfigurer.class, httpClientConfigurer);
        single(RetryService.class, new RetryService());
        single(Tracker.class, new Tracker());
        single(PartnerCelpher.class, new PartnerCelpher());
        single(RemoteVpnBolts.class, remoteVpnBolts);
        // These factories build from provide's options, unlike single, whose factory ignores them.
        locator.register(AccessTokenRepository.class, new AccessTokenRepositoryFactory(storage));
        locator.register(CredentialsRepository.class, new CredentialsRepositoryFactory(storage));
        locator.register(CarrierBackend.class, new CarrierBackendFactory());
        locator.register(PartnerApi.class, new PartnerApiFactory(context, appVersion(context), SDK_VERSION));
        locator.register(SdkApi.class, new SdkApiFactory(context));
        locator.register(SdkNetworkLayer.class, new SdkNetworkLayerFactory(context));
        locator.register(RemoteConfigLoader.class, new RemoteConfigLoaderFactory(gson, storage, eventBus));
    }

    private static <T> void single(@NonNull Class<T> clz, @NonNull T value) {
        // The factory ignores its options and always returns the one value, so every caller shares
        // it.
        DepsLocator.instance().register(clz, opts -> value);
    }

    @NonNull
    private static <T> T orDefault(@Nullable ClassSpec<T> spec, @NonNull T defaultValue) {
        // The default is built by the caller before this runs, so it is constructed even when a
        // spec replaces it.
        return spec == null ? defaultValue : spec.create();
    }

    @NonNull
    private static String appVersion(@NonNull Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing versionName or package yields an empty string, so PartnerApiFactory always
            // gets a non-null version.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
