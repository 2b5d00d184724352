/*
 * Runs on the event thread and registers a channel for reads, with its destination channel as the
 * key attachment. Proxy.read then copies each chunk read into that destination.
 */
package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.WritableByteChannel;

class AddReadableRequest extends Request {
    private final SelectableChannel mReadable;
    private final WritableByteChannel mWritable;

    AddReadableRequest(SelectableChannel readable, WritableByteChannel writable) {
        mReadable = readable;
        mWritable = writable;
    }

    void processRequest(Selector selector) throws IOException {
        mReadable.register(selector, SelectionKey.OP_READ, mWritable);
    }
}
