package com.orange.authentication.utunneling.ttg;

import android.content.Context;
import android.util.Log;

import com.orange.authentication.eapsim.EapEngineFactory;
import com.orange.authentication.eapsim.EapEngineFactoryInterface;
import com.orange.authentication.proxy.Proxy;
import com.orange.authentication.tools.ListenerHandler;
import com.orange.authentication.tools.LogInputStream;
import com.orange.authentication.tools.LogOutputStream;
import com.orange.authentication.tools.Parameters;
import com.orange.authentication.utunneling.protocol.TunnelListener;
import com.orange.authentication.utunneling.protocol.TunnelState;
import com.orange.authentication.utunneling.proxy.ProxyHttpServer;
import com.orange.authentication.utunneling.proxy.ProxyRtspServer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.AbstractHttpClient;

public final class OLMicroTunneling implements TunnelListener {

//	<////////////////////////////////////////////////////////////////>
//	< Parameters  								        			>
//	<////////////////////////////////////////////////////////////////>

    /**
     * Connection parameter to set TTG host.
     * <p>
     * String with TTG host to use. Default is {@link #DEFAULT_HOST}.
     * </p>
     */
    public final static String PARAMETER_HOST = "UTUNNELING_HOST";

    /**
     * Connection parameter to set TTG port.
     * <p>
     * Integer with TTG port to use. Default is 443 TLS port.
     * </p>
     */
    public final static String PARAMETER_PORT = "UTUNNELING_PORT";

    /**
     * Connection parameter to set W-APN.
     * <p>
     * String with W-APN to use. Default is "orange".
     * </p>
     */
    public final static String PARAMETER_APN = "UTUNNELING_APN";

    /**
     * Connection parameter to set EAP engine factory.
     * <p>
     * Set used instance of {@link EapEngineFactoryInterface}.
     * If not set, MicroTunneling creates its own {@link EapEngineFactory}.
     * This can be used to provide a custom EAP engine implementation.
     * </p>
     */
    public final static String PARAMETER_EAP_ENGINE_FACTORY = "UTUNNELING_EAP_ENGINE_FACTORY";

    /**
     * Connection parameter passed to the built-in EAP engine factory.
     * <p>
     * Boolean used when no custom EAP engine factory is set. Default is false.
     * </p>
     */
    public final static String PARAMETER_EAP_AKA = "UTUNNELING_EAP_AKA";

    /**
     * Connection parameter to change proxies local interface.
     * <p>
     * Boolean to set if create proxies only on the local host address (true)
     * or on the local address of the TTG connection (false).
     * Default is set to true to only create proxies for this host.
     * </p>
     */
    public final static String PARAMETER_ONLY_LOCAL_HOST = "UTUNNELING_ONLY_LOCAL_HOST";

    /**
     * Connection parameter to change verify X509 certificate chain.
     * <p>
     * Boolean to set if verify X509 certificate chain (default true).
     * </p>
     *
     * @see #PARAMETER_VERIFY_HOST_NAME
     */
    public final static String PARAMETER_VERIFY_CERTIFICATE = "UTUNNELING_VERIFY_CERTIFICATE_CHAIN";

    /**
     * Connection parameter to change verify W-APN hostname.
     * <p>
     * Boolean to set if verify W-APN hostname (default true).
     * If no, accept any W-APN host name.
     * If yes, strictly check the host name against the server TLS certificate.
     * </p>
     *
     * @see #PARAMETER_VERIFY_CERTIFICATE
     */
    public final static String PARAMETER_VERIFY_HOST_NAME = "UTUNNELING_VERIFY_HOST_NAME";

    /**
     * Connection parameter to set proxy buffer size.
     * <p>
     * Integer that set the MicroTunneling proxies buffer size. Default is 32768 bytes.
     * </p>
     */
    public final static String PARAMETER_BUFFER_SIZE = "UTUNNELING_BUFFER_SIZE";

    /**
     * Connection parameter to activate full packet dump.
     * <p>
     * Boolean that indicate if full packet logging is enable or not. Default is no.
     * </p>
     */
    public final static String PARAMETER_LOG = "UTUNNELING_LOG";

    /**
     * Connection parameter to activate Real-Time Streaming protocol proxy support.
     * <p>
     * Boolean that indicate if RTSP proxy is enable or not. Default is no.
     * Application must use <code>{@link #translateRtspUri(String) translateRtspUri()}</code>
     * method in order to translate initial RTSP uri to used proxy.
     * </p>
     */
    public final static String PARAMETER_RTSP_PROXY = "UTUNNELING_RTSP_PROXY";

    /**
     * Default TTG host name.
     */
    public final static String DEFAULT_HOST = "ttg.example";

    /**
     * Default TTG server port.
     */
    public final static int DEFAULT_PORT = 443;

    /**
     * Default W-APN.
     */
    public final static String DEFAULT_APN = "orange";

    /**
     * Default proxy buffer size.
     */
    public final static int DEFAULT_BUFFER_SIZE = 32 * 1024;

	
//	<////////////////////////////////////////////////////////////////>
//	< Private fields  								        		>
//	<////////////////////////////////////////////////////////////////>

    private final ListenerHandler<OLMicroTunnelingListener> mListenerHandler;
    private final Object mSignal = new Object();
    private final Parameters mParameters;
    private final TtgTunnel mTunnel;
    private final AbstractHttpClient mHttpClient;
    private final X509HostnameVerifier mHostnameVerifier;
    private final SSLContext mTtgSslContext;
    private final Proxy mProxy;
    private final ProxyHttpServer mHttpProxy;
    private final ProxyRtspServer mRtspProxy;
    private SSLSocket mTtgSocket;

//	<////////////////////////////////////////////////////////////////>
//	< Public methods  								        		>
//	<////////////////////////////////////////////////////////////////>

    /**
     * Construct MicroTunneling bridge.
     *
     * @param context      Application context.
     * @param parameters   Connections parameters.
     * @param httpClient   Application HTTP client to proxyfy.
     * @param openListener Listener or null to block open call until open finished.
     * @throws OLMicroTunnelingException if unable to initialize MicroTunneling bridge.
     */
    public OLMicroTunneling(Context context, Parameters parameters, AbstractHttpClient httpClient,
                            OLMicroTunnelingListener openListener) throws OLMicroTunnelingException {
        mParameters = parameters;
        mHttpClient = httpClient;

        if (openListener != null) {
            mListenerHandler = new ListenerHandler<OLMicroTunnelingListener>(OLMicroTunnelingListener.class);
            mListenerHandler.addReceivingListener(openListener);
        } else {
            mListenerHandler = null;
        }

        String wApn = parameters.get(PARAMETER_APN, DEFAULT_APN);
        Object eapEngineFactoryValue = parameters.get(PARAMETER_EAP_ENGINE_FACTORY);
        EapEngineFactoryInterface engineFactory;

        if (eapEngineFactoryValue instanceof EapEngineFactoryInterface) {
            engineFactory = (EapEngineFactoryInterface) eapEngineFactoryValue;
        } else {
            if (!EapEngineFactory.isSimCardAuthenticationSupported(context)) {
                error("Not supported");
            }
            engineFactory = new EapEngineFactory(context, parameters.get(PARAMETER_EAP_AKA, false));
        }

        try {
            // Initialize SSL context
            TrustManager[] trustManagers = {new TtgX509TrustManager(parameters.get(PARAMETER_VERIFY_CERTIFICATE, true))};
            if (parameters.get(PARAMETER_VERIFY_HOST_NAME, true)) {
                mHostnameVerifier = new StrictHostnameVerifier();
            } else {
                mHostnameVerifier = new AllowAllHostnameVerifier();
            }
            mTtgSslContext = SSLContext.getInstance("TLS");
            mTtgSslContext.init(null, trustManagers, null);
        } catch (Throwable t) {
            Log.w(Constants.TAG, "MicroTunneling error: " + t);
            throw new OLMicroTunnelingException(t);
        }

        mTunnel = new TtgTunnel(wApn, engineFactory);
        mTunnel.setListener(this);
        mProxy = new Proxy(parameters.get(PARAMETER_BUFFER_SIZE, DEFAULT_BUFFER_SIZE));
        mHttpProxy = new ProxyHttpServer(mTunnel, mProxy);
        mRtspProxy = new ProxyRtspServer(mTunnel, mProxy);
    }

    /**
     * Open MicroTunneling bridge.
     *
     * @throws OLMicroTunnelingException if unable to open MicroTunneling.
     */
    public void open() throws OLMicroTunnelingException {
        synchronized (mSignal) {
            if (mTtgSocket == null) {
                try {
                    // Check SIM card status

                    if (!mTunnel.getEapEngineFactory().isSimCardReady()) {
                        error("SIM card not ready");
                    }
                    if (!mTunnel.getEapEngineFactory().isSimCardTypeSupported()) {
                        error("SIM card type not supported");
                    }

                    // Open TTG TCP connection

                    String ttgHost = mParameters.get(PARAMETER_HOST, DEFAULT_HOST);
                    int ttgPort = mParameters.get(PARAMETER_PORT, DEFAULT_PORT);
                    mTtgSocket = (SSLSocket) mTtgSslContext.getSocketFactory().createSocket();
                    mTtgSocket.connect(new InetSocketAddress(ttgHost, ttgPort));
                    mHostnameVerifier.verify(ttgHost, mTtgSocket);
                    InetSocketAddress proxyServer;
                    if (mParameters.get(PARAMETER_ONLY_LOCAL_HOST, true)) {
                        proxyServer = new InetSocketAddress(InetAddress.getLocalHost(), 0);
                    } else {
                        proxyServer = new InetSocketAddress(mTtgSocket.getLocalAddress(), 0);
                    }
                    mProxy.start();
                    mHttpProxy.start(proxyServer);
                    if (mParameters.get(PARAMETER_RTSP_PROXY, false)) {
                        mRtspProxy.start(proxyServer);
                    }

                    int proxyBufferSize = mParameters.get(PARAMETER_BUFFER_SIZE, DEFAULT_BUFFER_SIZE);
                    InputStream tunnelInput = mTtgSocket.getInputStream();
                    OutputStream tunnelOutput = mTtgSocket.getOutputStream();

                    // Wrap tunnel output into a buffered stream.
                    tunnelOutput = new BufferedOutputStream(tunnelOutput, proxyBufferSize);

                    if (mParameters.get(PARAMETER_LOG, false)) {
                        // Wrap tunnel streams to dump bytes packets to log.
                        tunnelInput = new LogInputStream(Constants.TAG, tunnelInput);
                        tunnelOutput = new LogOutputStream(Constants.TAG, tunnelOutput);
                    }

                    mTunnel.open(tunnelInput, proxyBufferSize, tunnelOutput);

                    if (mListenerHandler == null) {
                        mSignal.wait();

                        if (mTunnel.getTunnelState() != TunnelState.AUTHENTICATED) {
                            error("Open failed: " + mTunnel.getLastEapSimError());
                        }
                    }
                } catch (OLMicroTunnelingException e) {
                    close();
                    throw e;
                } catch (Throwable t) {
                    // Throw MicroTunneling open failure.
                    Log.w(Constants.TAG, "MicroTunneling open error: " + t);
                    close();
                    throw new OLMicroTunnelingException(t);
                }
            }
        }
    }

    /**
     * Translate RTSP URI to use MicroTunneling RTSP proxy.
     *
     * @param rtspUri RTSP URI to translate.
     * @return Translated RTSP URI if opened with RTSP proxy activated, else return initial RTSP URI.
     */
    public String translateRtspUri(String rtspUri) {
        return mRtspProxy.translateUri(rtspUri);
    }

    /**
     * Close MicroTunneling bridge.
     */
    public void close() {
        synchronized (mSignal) {
            if (mTtgSocket != null) {
                SSLSocket ttgSocket = mTtgSocket;
                mTtgSocket = null;
                mHttpProxy.removeHttpClient(mHttpClient);
                mTunnel.close();
                mRtspProxy.stop();
                mHttpProxy.stop();
                mProxy.stop();

                try {
                    ttgSocket.close();
                } catch (IOException e) {
                    Log.w(Constants.TAG, "MicroTunneling close error: " + e);
                }
            }
            mSignal.notifyAll();
        }
    }

    @Override
    public void tunnelStateChanged(TunnelState newState) {
        switch (newState) {
            case OPENED:
                // Launch EAP authentication
                try {
                    mTunnel.startAuthentication();
                } catch (IOException e) {
                    Log.w(Constants.TAG, "MicroTunneling authentication error: " + e.toString());
                    onOpenFinished(new OLMicroTunnelingException(e));
                    close();
                }
                break;

            case AUTHENTICATION_FAILURE:
                // Authentication failed : close tunnel
                Log.w(Constants.TAG, "MicroTunneling authentication failure: " + mTunnel.getLastEapSimError());
                onOpenFinished(new OLMicroTunnelingException(mTunnel.getLastEapSimError().toString()));
                close();
                break;

            case AUTHENTICATED:
                // Inject the proxified HTTP client in the TTG HTTP stream.
                mHttpProxy.addHttpClient(mHttpClient);
                // Notify end of connect
                synchronized (mSignal) {
                    mSignal.notifyAll();
                }
                onOpenFinished(null);
                break;

            case CLOSED:
            case OPENING:
                break;

            case CLOSING:
                close();
                break;

            case AUTHENTICATING:
                break;

            default:
                Log.w(Constants.TAG, "MicroTunneling unknown state: " + newState);
                close();
                break;
        }
    }

    void error(String reason) throws OLMicroTunnelingException {
        Log.w(Constants.TAG, "MicroTunneling error: " + reason);
        throw new OLMicroTunnelingException(reason);
    }

    private void onOpenFinished(OLMicroTunnelingException exception) {
        if (mListenerHandler != null) {
            mListenerHandler.getSendingListener().onOpenFinished(exception);
        }
    }
}
