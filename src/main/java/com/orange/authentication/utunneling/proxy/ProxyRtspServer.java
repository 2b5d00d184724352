package com.orange.authentication.utunneling.proxy;

import com.orange.authentication.proxy.AbstractProxyTcpServer;
import com.orange.authentication.proxy.Proxy;
import com.orange.authentication.proxy.stream.RtspStream;
import com.orange.authentication.proxy.stream.RtspStreamAuthentifier;
import com.orange.authentication.utunneling.protocol.Tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Utunneling RTSP TCP server.
 */
public class ProxyRtspServer extends AbstractProxyTcpServer {

//	<////////////////////////////////////////////////////////////////>
//	< Private fields  								        		>
//	<////////////////////////////////////////////////////////////////>

    private RtspStreamAuthentifier mAuthentifier;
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
    public ProxyRtspServer(Tunnel tunnel, Proxy proxy) {
        super(proxy);
        mTunnel = tunnel;
    }

    @Override
    public synchronized void start(InetSocketAddress localAddress) throws IOException {
        super.start(localAddress);
        InetSocketAddress localServer = getLocalServer();
        String localServerName = localServer.getAddress().getHostAddress() + ':' + localServer.getPort();
        mAuthentifier = new RtspStreamAuthentifier(localServerName, Constants.RTSP_QUERY_PARAMETER_NAME);
    }

    @Override
    public synchronized void stop() {
        mAuthentifier = null;
        super.stop();
    }

    @Override
    public WritableByteChannel processNewSocket(SocketChannel socketChannel) throws IOException {
        ProxyTcpSocket socket = new ProxyTcpSocket(getProxy(), mTunnel, socketChannel);
        socket.setStream(new RtspStream(socket, mAuthentifier));
        return socket.getClientIncommingWritable();
    }

    /**
     * Translate RTSP URI to use MicroTunneling RTSP proxy.
     *
     * @param rtspUri RTSP URI to translate.
     * @return Translated RTSP URI (or original URI if the proxy is not started).
     */
    public String translateUri(String rtspUri) {
        String translatedUri = rtspUri;

        RtspStreamAuthentifier authentifier = mAuthentifier;
        if (authentifier != null) {
            translatedUri = authentifier.translateUri(rtspUri);
        }

        return translatedUri;
    }

    /**
     * Translate RTSP SDP reply to use MicroTunneling RTSP proxy.
     *
     * @param sdpData SDP data.
     * @return Translated SDP data (or original data if the proxy is not started).
     */
    public String translateSdp(String sdpData) {
        String translatedSdp = sdpData;

        RtspStreamAuthentifier authentifier = mAuthentifier;
        if (authentifier != null) {
            translatedSdp = authentifier.translateSdp(sdpData);
        }

        return translatedSdp;
    }
}
