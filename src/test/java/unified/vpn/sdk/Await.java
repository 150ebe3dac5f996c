/*
 * Serves as both Callback<T> and CompletableCallback: success, failure, complete and error all
 * count down one latch, and get or error block on it for up to ten seconds, failing the test with
 * "no callback" if nothing arrives. error delegates to failure, so both paths store the exception,
 * while complete leaves value null, which is what get returns for Void calls. The fields are
 * volatile because callbacks arrive on other threads.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/** A callback that a test waits on. */
class Await<T> implements Callback<T>, CompletableCallback {
    /**
     * Count of one: the first callback releases waiters, and any later callback only overwrites
     * the stored value or error.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;
    private volatile VpnException error;

    @Override
    public void success(@NonNull T value) {
        this.value = value;
        done.countDown();
    }

    @Override
    public void failure(@NonNull VpnException e) {
        error = e;
        done.countDown();
    }

    @Override
    public void complete() {
        done.countDown();
    }

    @Override
    public void error(@NonNull VpnException e) {
        failure(e);
    }

    /** Makes the call with a new Await and gives its value. */
    static <T> T result(Consumer<Await<T>> call) throws Exception {
        Await<T> await = new Await<>();
        call.accept(await);
        return await.get();
    }

    /** The value; fails the test on an error. */
    T get() throws Exception {
        VpnException e = error();
        if (e != null) {
            throw e;
        }
        return value;
    }

    /** The error, or null on success. */
    VpnException error() throws InterruptedException {
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return error;
    }
}
