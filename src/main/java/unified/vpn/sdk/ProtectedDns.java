/*
 * As an OkHttp Dns, it lets a client resolve each hostname through the system once and then reuse
 * the answer.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * The system resolver, with its answers kept in memory until clear().
 */
public class ProtectedDns implements Dns {

    @NonNull
    private final Map<String, List<InetAddress>> answers = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        List<InetAddress> addresses = answers.get(hostname);
        if (addresses == null) {
            // A failed lookup throws UnknownHostException before anything is cached, so the next
            // call tries again. Two threads that miss at the same time may both query, and the
            // later put wins.
            addresses = Dns.SYSTEM.lookup(hostname);
            answers.put(hostname, addresses);
        }
        return addresses;
    }

    public void clear() {
        answers.clear();
    }
}
