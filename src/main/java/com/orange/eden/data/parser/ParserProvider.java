/*
 * Hands out one shared parser, creating a GsonParser on the first request and returning that same
 * instance on every later call.
 */
package com.orange.eden.data.parser;

import com.orange.eden.data.parser.gson.GsonParser;

public class ParserProvider {

    private static IParser parser = null;

    public static IParser getParser() {
        if(parser == null) {
            parser = new GsonParser();
        }
        return parser;
    }
}
