/*
 * Queued by Proxy.addConnectable and run on the event thread, this registers a pending TCP connect
 * so the selector reports its completion to the listener attached to the key.
 */
package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

class AddConnectableRequest extends Request {
    private final SocketChannel mChannel;
    private final ProxyConnectableListener mConnectable;

    AddConnectableRequest(SocketChannel channel, ProxyConnectableListener connectable) {
        mChannel = channel;
        mConnectable = connectable;
    }

    void processRequest(Selector selector) throws IOException {
        mChannel.register(selector, SelectionKey.OP_CONNECT, mConnectable);
    }
}
