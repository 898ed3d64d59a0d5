// Replacement for aretha's net library (com.aretha.net.loader.util.Fetch): one HTTP request, its method, address and parameters.
package com.aretha.net.loader.util;

import java.util.HashMap;
import java.util.Map;

public abstract class Fetch {

    public static final String GET = "GET", POST = "POST";

    public String getMethod() {
        return GET;
    }

    /** The address without parameters; read when the loader runs. */
    public abstract String getUrl();

    /** Sent as the query string for GET, as a form body for POST; read when the loader runs. */
    public Map<String, String> getParameters() {
        return new HashMap<String, String>();
    }
}
