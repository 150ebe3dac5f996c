/*
 * Sends one SDK request with retries across backend urls: it asks UrlRotator for a url on each
 * attempt, reports the outcome back to it and lets RetryService decide when a network failure ends
 * the request. A 2xx answer is tracked and returned; any other code fails without retry.
 */
package unified.vpn.sdk

import java.io.IOException

/** Sends each request to the url the rotator gives, retrying on the next one while the retry service allows. */
class SdkApi(
    private val networkLayer: SdkNetworkLayer,
    private val urlRotator: UrlRotator,
    private val retryService: RetryService,
    private val tracker: Tracker
) {
    fun request(method: String, path: String, params: Map<String, String>): CallbackData {
        var attempt = 0
        while (true) {
            val url = urlRotator.provide()
            val answer = try {
                networkLayer.call(method, url + path, params)
            } catch (e: IOException) {
                urlRotator.failure(url, e)
                // attempt counts failures so far and is incremented before the check, so the third
                // IOException ends the loop with a VpnException.
                if (!retryService.shouldRetry(++attempt, e)) throw VpnException(e)
                continue
            }
            // The url answered, so it counts as a success for the rotator even when the HTTP code
            // below is an error.
            urlRotator.success(url)
            if (answer.httpCode !in 200..299) throw VpnException("HTTP ${answer.httpCode} from $path: ${answer.body}")
            tracker.track(path, params)
            return answer
        }
    }
}
