/*
 * Listens for TCP connections on behalf of a subclass: start binds a non-blocking server channel
 * and hands it to the shared Proxy, whose event thread then calls processNewSocket on this object
 * for each accepted client. start, stop and the getters are synchronized on this object. start
 * refuses to run again until stop has cleared the channel.
 */
package com.orange.authentication.proxy;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

public abstract class AbstractProxyTcpServer implements ProxyListener {
    private final Proxy mProxy;
    private ServerSocketChannel mServer;

    public AbstractProxyTcpServer(Proxy proxy) {
        mProxy = proxy;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    public synchronized void start(InetSocketAddress localServer) throws IOException {
        if (mServer != null) {
            throw new IOException(Constants.SERVER_NOT_STOPPED);
        }

        mServer = Proxy.createTcpServer(localServer);
        mProxy.addServer(mServer, this);
    }

    public final synchronized boolean isStarted() {
        return mServer != null;
    }

    public final synchronized InetSocketAddress getLocalServer() {
        InetSocketAddress result = null;
        if (mServer != null) {
            // After binding to port 0, this reports the port the system chose.
            result = (InetSocketAddress) mServer.socket().getLocalSocketAddress();
        }
        return result;
    }

    public synchronized void stop() {
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
            }
            mServer = null;
        }
    }
}
