/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * Registry: which handler answers which ws_tag or endpoint. Filled by Tags.registerAll.
 */
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Two name spaces:
 * <ul>
 * <li>{@link #tag}: a ws_tag, answered on both POST /resources/CommonCmplxDataSrv and
 *     POST /resources/CommonCmplxSrvExtWeb ({@link Req#isExt()} tells them apart).</li>
 * <li>{@link #endpoint}: a whole endpoint, POST /resources/&lt;name&gt; with a JSON body
 *     (e.g. GenerateOTPemail).</li>
 * </ul>
 * Registering a name twice throws, so two tag files cannot silently answer the same tag.
 */
public final class Registry {
    private final Map<String, Handler> tags = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> endpoints = new LinkedHashMap<String, Handler>();

    public Registry tag(String wsTag, Handler handler) {
        put(tags, "ws_tag", wsTag, handler);
        return this;
    }

    public Registry endpoint(String name, Handler handler) {
        put(endpoints, "endpoint", name, handler);
        return this;
    }

    public Handler tagHandler(String wsTag) {
        return wsTag == null ? null : tags.get(wsTag);
    }

    public Handler endpointHandler(String name) {
        return name == null ? null : endpoints.get(name);
    }

    public Set<String> tagNames() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    public Set<String> endpointNames() {
        return Collections.unmodifiableSet(endpoints.keySet());
    }

    private static void put(Map<String, Handler> map, String what, String name, Handler handler) {
        if (name == null || name.trim().isEmpty() || handler == null) {
            throw new IllegalArgumentException("stub server: empty " + what + " or handler");
        }
        if (map.containsKey(name)) {
            throw new IllegalStateException("stub server: " + what + " '" + name + "' is registered twice");
        }
        map.put(name, handler);
    }
}
