/*
 * Log tag, log message prefixes and exception messages shared across the package; when logged, the
 * warning prefixes are followed by the exception or argument.
 */
package com.orange.authentication.proxy;

interface Constants {
    String TAG = "orange.proxy";
    String WARNING_ACCEPT_FAILURE = "Accept fails: ";
    String WARNING_CLOSE_FAILURE = "Unable to close: ";
    String WARNING_PROXY_FAILURE = "Proxy failure: ";
    String WARNING_OPEN_FAILURE = "Unable to open: ";
    String WARNING_WRITE_FAILURE = "Unable to write: ";
    String WARNING_READ_FAILURE = "Read fails: ";
    String WARNING_DATA_LOST = "Data lost";
    String PROXY_NOT_STARTED = "Proxy not started";
    String PROXY_NOT_STOPPED = "Proxy not stopped";
    String SERVER_NOT_STOPPED = "Server not stopped";
}
