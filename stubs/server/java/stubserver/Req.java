/*
 * Stand-in for the app's backend, written for this project (stubs/server): not the real server.
 * Req: what a handler sees of one request.
 */
package stubserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request, as a handler sees it.
 * <p>
 * The app's tasks put the caller's fields in different places: ComplexServiceTaskNew and
 * ComplexServiceTask inside "qry"; CallComplexServiceTask and ComplexExtServiceTaskNew at the top
 * level (with qry = {last_ts, last_sync_ts}); ComplexServiceTaskIntigration in "qry" and again in
 * "data". {@link #fields()} merges them: the top-level fields (without "qry", "option" and, on
 * CommonCmplxSrvExtWeb, the "data" copy of qry), then every field of "qry" over them.
 * {@link #body()} is the raw body.
 */
public final class Req {
    private final String endpoint;
    private final String wsTag;
    private final JSONObject body;
    private final JSONObject qry;
    private final JSONObject fields;
    private final Store store;

    Req(String endpoint, JSONObject body, Store store) {
        this.endpoint = endpoint;
        this.body = body == null ? new JSONObject() : body;
        this.store = store;
        this.wsTag = this.body.optString("ws_tag", "");
        JSONObject q = asObject(this.body.opt("qry"));
        this.qry = q == null ? new JSONObject() : q;
        this.fields = merge();
    }

    private JSONObject merge() {
        JSONObject m = new JSONObject();
        try {
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equals("qry") || k.equals("option")) continue;
                if (isExt() && k.equals("data") && asObject(body.opt(k)) != null) continue;
                m.put(k, body.get(k));
            }
            for (Iterator<String> it = qry.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, qry.get(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    /** The endpoint name, e.g. "CommonCmplxDataSrv" or "GenerateOTPemail". */
    public String endpoint() { return endpoint; }

    /** True on CommonCmplxSrvExtWeb (the reply is then sent under both "allentity" and "data"). */
    public boolean isExt() { return StubServer.EXT_WEB.equals(endpoint); }

    /** The body's ws_tag, "" when there is none. */
    public String wsTag() { return wsTag; }

    /** The raw body as sent. */
    public JSONObject body() { return body; }

    /** The body's "qry" object ({} when absent). */
    public JSONObject qry() { return qry; }

    /** Top-level fields overlaid with the fields of "qry" (see the class comment). Mutable copy. */
    public JSONObject fields() { return fields; }

    public Store store() { return store; }

    /** The server's own base url, http://127.0.0.1:&lt;port&gt;. */
    public String baseUrl() { return store.baseUrl(); }

    /** Present and not JSON null. */
    public boolean has(String key) {
        return fields.has(key) && !fields.isNull(key);
    }

    /** Present, not null and not blank. */
    public boolean hasText(String key) {
        return !str(key).trim().isEmpty();
    }

    /** The field as text ("" when missing or null). */
    public String str(String key) { return str(key, ""); }

    public String str(String key, String def) {
        return Store.str(fields, key, def);
    }

    /** The field as a number, also from text such as "12"; def when missing or not a number. */
    public long lng(String key, long def) {
        return (long) Store.num(fields, key, def);
    }

    public int integer(String key, int def) {
        return (int) Store.num(fields, key, def);
    }

    public double dbl(String key, double def) {
        return Store.num(fields, key, def);
    }

    /** The field as an object, also from JSON text; null when missing or not an object. */
    public JSONObject obj(String key) {
        return asObject(fields.opt(key));
    }

    /** The field as an array, also from JSON text; null when missing or not an array. */
    public JSONArray arr(String key) {
        Object v = fields.opt(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String) {
            try {
                return new JSONArray((String) v);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    static JSONObject asObject(Object v) {
        if (v instanceof JSONObject) return (JSONObject) v;
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            try {
                return new JSONObject((String) v);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return endpoint + (wsTag.isEmpty() ? "" : " ws_tag=" + wsTag) + " " + fields;
    }
}
