package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Cancels the channel's key without closing the channel. A channel that was never registered is
 * ignored.
 */
class RemoveRequest extends Request {
    private final SelectableChannel mChannel;

    RemoveRequest(SelectableChannel channel) {
        mChannel = channel;
    }

    void processRequest(Selector selector) throws IOException {
        SelectionKey key = mChannel.keyFor(selector);
        if (key != null) {
            key.cancel();
            // Deregisters the cancelled key now, so the channel can be added again before the next
            // select.
            selector.selectNow();
        }
    }
}
