/*
 * Given an accepted non-blocking socket, returns the channel that receives every byte read from
 * it.
 */
package com.orange.authentication.proxy;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

public interface ProxyListener {
    WritableByteChannel processNewSocket(final SocketChannel clientChannel) throws IOException;
}
