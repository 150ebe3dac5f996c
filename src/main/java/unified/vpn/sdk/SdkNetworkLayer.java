/*
 * Makes the SDK's HTTP calls through one OkHttp client. The client resolves names through
 * CachedDns over ProtectedDns, with addresses kept in KeyValueStorage, and opens sockets through
 * BypassSocketFactory, which passes each unconnected socket to the VpnRouter. call turns a method,
 * url and parameters into a request and returns the body and code without judging the code.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

import javax.net.SocketFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SdkNetworkLayer {

    @NonNull
    private final OkHttpClient client;

    SdkNetworkLayer(@NonNull Context context,
                    @NonNull HttpClientConfigurer clientConfigurer,
                    @NonNull VpnRouter vpnRouter) {
        // Reads the storage from DepsLocator, so KeyValueStorage must be registered before this
        // constructor runs, as UnifiedSdkDeps.configure does.
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dns(new CachedDns(new ProtectedDns(), new InetAddressesStorage(storage)))
                .socketFactory(new BypassSocketFactory(vpnRouter));
        // The configurer runs after the defaults are set, so it may replace the DNS or the socket
        // factory.
        clientConfigurer.configure(builder);
        client = builder.build();
    }

    /**
     * Sends the parameters in the query; answers with the body and the HTTP code, whatever the code.
     */
    @NonNull
    CallbackData call(@NonNull String method, @NonNull String url, @NonNull Map<String, String> params) throws IOException {
        // A url HttpUrl cannot parse throws IllegalArgumentException, not IOException. Parameters
        // always go into the query, e.g. GET on a url with {a=1} requests that url with ?a=1.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder()
                .url(httpUrl.build())
                .method(method, method.equals("GET") ? null : RequestBody.create(new byte[0]))
                .build();
        // Closing the response releases the connection; the body is read in full first.
        try (Response response = client.newCall(request).execute()) {
            return new CallbackData(response.body().string(), response.code());
        }
    }

    /**
     * Hands each new socket to the router before it connects.
     */
    private static class BypassSocketFactory extends SocketFactory {
        @NonNull
        private final VpnRouter vpnRouter;

        BypassSocketFactory(@NonNull VpnRouter vpnRouter) {
            this.vpnRouter = vpnRouter;
        }

        @Override
        public Socket createSocket() {
            // Only this overload routes the socket; the others hand off to the default factory
            // unchanged.
            Socket socket = new Socket();
            vpnRouter.bypass(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return getDefault().createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return getDefault().createSocket(address, port, localAddress, localPort);
        }
    }
}
