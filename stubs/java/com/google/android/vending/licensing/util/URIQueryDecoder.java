/* Stand-in for the licensing library's (LVL) URIQueryDecoder: puts each name=value of a URI's query into the map. */
package com.google.android.vending.licensing.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

public class URIQueryDecoder {
    public static void DecodeQuery(URI uri, Map<String, String> params) {
        String query = uri.getRawQuery();
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            try {
                // A name without "=" maps to "" here; LVL maps it to null.
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
