/*
 * Shared constants for the proxy package: log tag, HTTP authentication realm and user, and RTSP
 * query parameter name.
 */
package com.orange.authentication.utunneling.proxy;

interface Constants {
    String TAG = "orange.utunneling.proxy";
    String AUTH_REALM = "realm.example";
    String AUTH_USER = "tunnel-user@realm.example";
    String RTSP_QUERY_PARAMETER_NAME = "ut_rtsp_proxy";
}
