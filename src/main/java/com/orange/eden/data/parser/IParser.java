/*
 * Parses a JSON reply string into a Response for the named call method.
 */
package com.orange.eden.data.parser;

import com.orange.eden.data.model.Response;

public interface IParser {
    Response parse(String jsonResponse, String method);
}
