/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * Handler: one ws_tag or one /resources endpoint of the stub server.
 */
package stubserver;

import org.json.JSONObject;

/**
 * Computes the reply to one request from the request and the server's {@link Store}.
 * The returned object is sent as the JSON body (HTTP 200); null sends {"allentity":{}}.
 * A thrown exception is logged to stderr and answered with HTTP 500, which the app reads as "Error".
 * Handlers run one at a time (the server holds the Store's lock while a handler runs).
 */
@FunctionalInterface
public interface Handler {
    JSONObject handle(Req req) throws Exception;
}
