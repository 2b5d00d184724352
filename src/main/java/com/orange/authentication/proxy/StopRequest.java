/*
 * Shuts the proxy down on the event thread. It closes each registered channel, and the attachment
 * too for any key whose attachment is a writable channel, then closes the selector. Closing the
 * selector makes the event loop end through ClosedSelectorException on its next selector call.
 */
package com.orange.authentication.proxy;

import android.util.Log;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;

class StopRequest extends Request {

    void processRequest(Selector selector) throws IOException {
        Iterator<SelectionKey> keys = selector.keys().iterator();
        while (keys.hasNext()) {
            SelectionKey key = keys.next();
            try {
                key.channel().close();
            } catch (IOException e) {
                Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
            }
            if (key.attachment() instanceof WritableByteChannel) {
                try {
                    ((WritableByteChannel) key.attachment()).close();
                } catch (IOException e) {
                    Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
                }
            }
        }

        selector.close();
    }
}
