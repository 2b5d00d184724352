/*
 * Runs a single-threaded non-blocking relay built on one Selector. Other threads never touch the
 * selector directly: the public add and remove methods queue Request objects under this object's
 * lock and wake the selector. The event thread started by start applies the queue before each
 * select. Accepted sockets and other readable channels are paired with a destination channel, and
 * each chunk read is copied straight into it. stop queues a StopRequest that closes everything;
 * once the loop exits, mSelector returns to null and start may be called again.
 */
package com.orange.authentication.proxy;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.LinkedList;

public class Proxy {

    public static ServerSocketChannel createTcpServer(InetSocketAddress local) throws IOException {
        ServerSocketChannel serverChannel = ServerSocketChannel.open();
        serverChannel.configureBlocking(false);
        serverChannel.socket().bind(local);
        return serverChannel;
    }

    public static SocketChannel createTcpSocket(InetSocketAddress remote) throws IOException {
        SocketChannel clientChannel = SocketChannel.open();
        clientChannel.configureBlocking(false);
        // A non-blocking connect may return before the connection is made; register the channel
        // with addConnectable so the event thread calls finishConnect.
        clientChannel.connect(remote);
        return clientChannel;
    }

    public static DatagramChannel createUdpSocket(InetSocketAddress local) throws IOException {
        DatagramChannel serverChannel = DatagramChannel.open();
        serverChannel.configureBlocking(false);
        serverChannel.socket().bind(local);
        return serverChannel;
    }

    private Selector mSelector;
    /**
     * One receive buffer of mtu bytes, used only by the event thread for every read.
     */
    private final ByteBuffer mBuffer;
    /**
     * Guarded by this object's lock and drained in order by the event thread.
     */
    private final LinkedList<Request> mRequestList = new LinkedList<Request>();

    public Proxy(int mtu) {
        mBuffer = ByteBuffer.allocate(mtu);
    }

    public synchronized void start() throws IOException {
        if (mSelector != null) {
            throw new IOException(Constants.PROXY_NOT_STOPPED);
        }
        mSelector = Selector.open();

        Thread thread = new Thread(Constants.TAG) {
            @Override
            public void run() {
                processEvents();
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        if (mSelector != null) {
            // Does nothing once stopped; otherwise the event thread runs the request, which closes
            // every channel and the selector.
            mRequestList.add(new StopRequest());
            mSelector.wakeup();
        }
    }

    public synchronized void addServer(ServerSocketChannel server, ProxyListener listener) throws IOException {
        if (mSelector == null) {
            throw new IOException(Constants.PROXY_NOT_STARTED);
        }
        mRequestList.add(new AddServerRequest(server, listener));
        // Registration is left to the event thread because registering while another thread is
        // blocked in select can block. wakeup makes the pending select return so the queue is
        // drained.
        mSelector.wakeup();
    }

    public synchronized void addConnectable(SocketChannel channel, ProxyConnectableListener connectable) throws IOException {
        if (mSelector == null) {
            throw new IOException(Constants.PROXY_NOT_STARTED);
        }
        mRequestList.add(new AddConnectableRequest(channel, connectable));
        mSelector.wakeup();
    }

    public synchronized void addReadable(SelectableChannel readable, WritableByteChannel writable) throws IOException {
        if (mSelector == null) {
            throw new IOException(Constants.PROXY_NOT_STARTED);
        }
        ((ReadableByteChannel) readable).isOpen();
        mRequestList.add(new AddReadableRequest(readable, writable));
        mSelector.wakeup();
    }

    public synchronized void remove(SelectableChannel channel) {
        if (mSelector != null) {
            mRequestList.add(new RemoveRequest(channel));
            mSelector.wakeup();
        }
    }

    void processEvents() {
        try {
            while (true) {
                synchronized (this) {
                    // Requests queued by accept during the previous pass are applied here, before
                    // the next select.
                    while (!mRequestList.isEmpty()) {
                        mRequestList.removeFirst().processRequest(mSelector);
                    }
                }

                mSelector.select();
                Iterator<SelectionKey> iterator = mSelector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    iterator.remove();
                    // Skips a key cancelled earlier in this pass, for example because a handler
                    // closed its channel.
                    if (key.isValid()) {
                        if (key.isAcceptable()) {
                            accept(key);
                        } else if (key.isConnectable()) {
                            connect(key);
                        } else if (key.isReadable()) {
                            read(key, mBuffer);
                        }
                    }
                }
            }
        } catch (ClosedSelectorException e) {
            // Selector closed by a stop request
        } catch (Throwable e) {
            Log.w(Constants.TAG, Constants.WARNING_PROXY_FAILURE + e);
            // Any other failure closes every registered channel and the selector, so registered
            // sockets are not left open.
            if (mSelector.isOpen()) {
                for (SelectionKey key : mSelector.keys()) {
                    closeChannel(key.channel());
                }
                try {
                    mSelector.close();
                } catch (IOException closeError) {
                    Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + closeError);
                }
            }
        } finally {
            synchronized (this) {
                // Drops requests queued after the selector closed and lets start open a new
                // selector.
                mRequestList.clear();
                mSelector = null;
            }
        }
    }

    private static void connect(SelectionKey key) {
        SocketChannel clientSocket = (SocketChannel) key.channel();
        ProxyConnectableListener connectable = (ProxyConnectableListener) key.attachment();
        try {
            clientSocket.finishConnect();
            connectable.onConnectSuccess();
        } catch (IOException e) {
            connectable.onConnectFailure(e);
        }
    }

    private static void read(SelectionKey key, ByteBuffer buffer) {
        ReadableByteChannel reader = (ReadableByteChannel) key.channel();
        WritableByteChannel writer = (WritableByteChannel) key.attachment();

        try {
            ((Buffer) buffer).clear();
            // Reads at most mtu bytes. With mtu 1500 and 4000 bytes waiting, the key stays ready
            // and the rest arrives over the next two passes.
            int read = reader.read(buffer);
            // -1 means the peer closed its side; both ends are closed, which also cancels the
            // reader's key.
            if (read < 0) {
                closeChannel(reader);
                closeChannel(writer);
            } else {
                ((Buffer) buffer).flip();
                // A short write is only logged; the unwritten bytes are dropped when the buffer is
                // cleared on the next read.
                if (writer.write(buffer) != read) {
                    Log.w(Constants.TAG, Constants.WARNING_DATA_LOST);
                }
            }
        } catch (RuntimeException e) {
            Log.w(Constants.TAG, Constants.WARNING_READ_FAILURE + e);
            closeChannel(reader);
            closeChannel(writer);
        } catch (IOException e) {
            Log.w(Constants.TAG, Constants.WARNING_READ_FAILURE + e);
            closeChannel(reader);
            closeChannel(writer);
        }
    }

    private static void closeChannel(Channel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                Log.w(Constants.TAG, Constants.WARNING_CLOSE_FAILURE + e);
            }
        }
    }

    private void accept(SelectionKey key) {
        ServerSocketChannel server = (ServerSocketChannel) key.channel();
        ProxyListener listener = (ProxyListener) key.attachment();
        SocketChannel client = null;
        try {
            client = server.accept();
            client.configureBlocking(false);
            // The listener supplies the destination; if the listener or the registration throws,
            // the accepted client is closed.
            addReadable(client, listener.processNewSocket(client));
        } catch (Exception e) {
            Log.w(Constants.TAG, Constants.WARNING_ACCEPT_FAILURE + e);
            closeChannel(client);
        }
    }
}
