/*
 * Ties one accepted client connection to an HttpStream and to an upstream channel that a subclass
 * supplies. Bytes read by the Proxy event thread arrive through two adapter channels that pass
 * them to the stream, one for client data and one for server data. The stream answers through
 * writeDataToClient and writeDataToServer. connectToServer stops client reads while an upstream
 * connection is pending, and onConnectSuccess resumes them. setStream must be called before any
 * data or connect event reaches this object.
 */
package com.orange.authentication.proxy;

import android.util.Log;

import com.orange.authentication.proxy.stream.HttpStream;
import com.orange.authentication.proxy.stream.StreamListener;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Vector;

public abstract class AbstractProxyTcpSocket implements Closeable, StreamListener, ProxyConnectableListener {
    private final Proxy mProxy;
    private final InetSocketAddress mLocalServer;
    private final InetAddress mLocalClient;
    private final SocketChannel mClientChannel;
    private final WritableByteChannel mClientIncommingWritable;
    private final WritableByteChannel mServerIncommingWritable;

    /**
     * UDP relays opened for this connection; close closes each of them.
     */
    private Vector<Closeable> mUdpProxies = new Vector<Closeable>();
    private HttpStream mStream;

    public AbstractProxyTcpSocket(Proxy proxy, final SocketChannel clientChannel) {
        mProxy = proxy;
        mLocalClient = clientChannel.socket().getInetAddress();
        // Same local interface the client reached, with port 0 so UDP sockets get a system-chosen
        // port.
        mLocalServer = new InetSocketAddress(clientChannel.socket().getLocalAddress(), 0);
        mClientChannel = clientChannel;
        mClientIncommingWritable = new WritableByteChannel() {
            public boolean isOpen() {
                return clientChannel.isOpen();
            }
            // Closing either adapter, as Proxy.read does on end of stream or read failure, tears
            // down the whole connection.
            public void close() throws IOException {
                AbstractProxyTcpSocket.this.close();
            }
            // The byte count is taken before src goes to the stream, so Proxy.read sees every read
            // byte as written whatever the stream leaves in src.
            public int write(ByteBuffer src) throws IOException {
                final int length = src.remaining();
                getStream().onDataFromClientReceived(src);
                return length;
            }
        };
        mServerIncommingWritable = new WritableByteChannel() {
            public boolean isOpen() {
                return clientChannel.isOpen();
            }
            public void close() throws IOException {
                AbstractProxyTcpSocket.this.close();
            }
            public int write(ByteBuffer src) throws IOException {
                final int length = src.remaining();
                getStream().onDataFromServerReceived(src);
                return length;
            }
        };
    }

    public void setStream(HttpStream stream) {
        mStream = stream;
    }

    public WritableByteChannel getClientIncommingWritable() {
        return mClientIncommingWritable;
    }

    protected WritableByteChannel getServerIncommingWritable() {
        return mServerIncommingWritable;
    }

    protected abstract WritableByteChannel getServerOutgoingWritable();

    protected abstract Closeable createUdpProxy(Proxy proxy, DatagramChannel channel,
                                                int localClientPort, String remoteServerAddress,
                                                int remoteServerPort) throws IOException;

    /**
     * Each step runs even if an earlier close fails; failures are only logged.
     */
    public void close() {
        mProxy.remove(mClientChannel);

        try {
            mClientChannel.close();
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
        }

        try {
            getServerOutgoingWritable().close();
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
        }

        for (Closeable udpProxy : mUdpProxies) {
            try {
                udpProxy.close();
            } catch (IOException e) {
                Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
            }
        }
    }

    public void connectToServer(String host, int serverPort) throws IOException {
        // Only deregisters the client channel, so nothing is read from the client until
        // onConnectSuccess registers it again.
        mProxy.remove(mClientChannel);
    }

    public void writeDataToClient(ByteBuffer data) {
        try {
            // One non-blocking write: bytes the channel does not take stay in data's remaining
            // range and are not retried here.
            mClientChannel.write(data);
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_WRITE_FAILURE + e);
        }
    }

    public void writeDataToServer(ByteBuffer data) {
        try {
            getServerOutgoingWritable().write(data);
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_WRITE_FAILURE + e);
        }
    }

    public int createUdpProxy(int localClientPort, String remoteServerAddress, int remoteServerPort) throws IOException {
        // Example: the client asks for port 5000. The channel binds an ephemeral port, say 40000,
        // on mLocalServer's address and is connected to the client at 5000, so only that peer's
        // datagrams are received, and 40000 is returned.
        DatagramChannel serverChannel = Proxy.createUdpSocket(mLocalServer);
        boolean tracked = false;
        try {
            serverChannel.connect(new InetSocketAddress(mLocalClient, localClientPort));

            mUdpProxies.add(createUdpProxy(mProxy, serverChannel, localClientPort, remoteServerAddress, remoteServerPort));
            tracked = true;
        } finally {
            // If connecting or the subclass factory threw, the channel was never added to
            // mUdpProxies and would otherwise stay open.
            if (!tracked) {
                try {
                    serverChannel.close();
                } catch (IOException e) {
                    Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
                }
            }
        }

        return serverChannel.socket().getLocalPort();
    }

    public void onConnectFailure(Object argument) {
        Log.w(Constants.TAG, Constants.WARNING_OPEN_FAILURE + argument);
        mStream.onOpenFailure();
    }

    public void onConnectSuccess() {
        try {
            // The stream is told first; if it throws, the client channel is never registered and
            // the connection is closed.
            mStream.onOpenSuccess();
            mProxy.addReadable(mClientChannel, mClientIncommingWritable);
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_OPEN_FAILURE);
            close();
        }
    }

    HttpStream getStream() {
        return mStream;
    }
}
