/*
 * Runs on the event thread and registers a listening channel for accepts. It attaches the listener
 * whose processNewSocket supplies the destination for each accepted client.
 */
package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

class AddServerRequest extends Request {
    private final SelectableChannel mServer;
    private final ProxyListener mListener;

    AddServerRequest(ServerSocketChannel server, ProxyListener listener) {
        mServer = server;
        mListener = listener;
    }

    void processRequest(Selector selector) throws IOException {
        mServer.register(selector, SelectionKey.OP_ACCEPT, mListener);
    }
}
