/*
 * A selector operation queued by Proxy and executed on its event thread.
 */
package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.Selector;

abstract class Request {
    abstract void processRequest(Selector selector) throws IOException;
}
