/*
 * Runs a local TCP server whose accepted connections are carried as HTTP streams through the
 * tunnel. Each accepted socket gets its own ProxyTcpSocket, which shares the tunnel and Proxy.
 * start() creates an authentifier with a fresh random password, and stop() discards it. An
 * application HTTP client is hooked to the local server with addHttpClient() only while the server
 * is started. Calls made while it is stopped do nothing.
 */
package com.orange.authentication.utunneling.proxy;

import com.orange.authentication.proxy.AbstractProxyTcpServer;
import com.orange.authentication.proxy.Proxy;
import com.orange.authentication.proxy.stream.HttpStream;
import com.orange.authentication.proxy.stream.HttpStreamAuthentifier;
import com.orange.authentication.utunneling.protocol.Tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Utunneling TCP server that proxyfy a single HTTP client.
 */
public class ProxyHttpServer extends AbstractProxyTcpServer {

//	<////////////////////////////////////////////////////////////////>
//	< Private fields  								        		>
//	<////////////////////////////////////////////////////////////////>

    private HttpStreamAuthentifier mAuthentifier;
    /**
     * Shared by every ProxyTcpSocket this server creates, so all HTTP connections use one tunnel.
     */
    private final Tunnel mTunnel;

//	<////////////////////////////////////////////////////////////////>
//	< Public methods  								        		>
//	<////////////////////////////////////////////////////////////////>

    /**
     * Construct Proxy TCP server.
     *
     * @param tunnel MicroTunneling tunnel to use.
     * @param proxy  Proxy datagram channel to use.
     */
    public ProxyHttpServer(Tunnel tunnel, Proxy proxy) {
        super(proxy);
        mTunnel = tunnel;
    }

    /**
     * Add hook to catch HTTP socket to TCP local server.
     *
     * @param httpClient HTTP client to proxyfy.
     */
    public void addHttpClient(AbstractHttpClient httpClient) {
        // The field is read once into a local because stop() can null it at any time; this method
        // is not synchronized.
        HttpStreamAuthentifier authentifier = mAuthentifier;
        if (authentifier != null) {
            authentifier.enableSecuredProxy(httpClient, getLocalServer());
            // Closes every pooled connection idle for more than 0 ms, so later requests open new
            // sockets that use the new routing instead of reusing old ones.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Remove hook to catch HTTP socket to TCP local server.
     */
    public void removeHttpClient(AbstractHttpClient httpClient) {
        HttpStreamAuthentifier authentifier = mAuthentifier;
        if (authentifier != null) {
            authentifier.disableSecuredProxy(httpClient);
            // Drops pooled connections that still go through the local proxy once the hook is
            // removed.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void start(InetSocketAddress localAddress) throws IOException {
        super.start(localAddress);
        // The password is a random 64-bit value written in base 36; for example 35 becomes "z",
        // and negative values start with '-'. A new one is drawn on every start.
        mAuthentifier = new HttpStreamAuthentifier(Constants.AUTH_REALM, Constants.AUTH_USER,
                Long.toString(new SecureRandom().nextLong(), 36));
    }

    @Override
    public synchronized void stop() {
        // Cleared before the server stops, so addHttpClient and removeHttpClient turn into no-ops
        // from this point.
        mAuthentifier = null;
        super.stop();
    }

    @Override
    public WritableByteChannel processNewSocket(SocketChannel socketChannel) throws IOException {
        ProxyTcpSocket socket = new ProxyTcpSocket(getProxy(), mTunnel, socketChannel);
        socket.setStream(new HttpStream(null, socket, mAuthentifier));
        // The returned channel receives the bytes the local client sends; the stream set just
        // above handles them.
        return socket.getClientIncommingWritable();
    }
}
