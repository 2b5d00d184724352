package com.orange.authentication.utunneling.ttg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.orange.authentication.proxy.stream.RtspStreamAuthentifier;
import com.orange.authentication.server.ttg.TtgGatewayServer;
import com.orange.authentication.simcard.SimCardAuthenticationManager;
import com.orange.authentication.simcard.SimCardAuthenticationManager.SimCardType;
import com.orange.authentication.tools.Parameters;
import com.sun.net.httpserver.HttpServer;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The micro-tunnel to the stand-in TTG gateway with the stand-in SIM, and the local
 * proxies over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OLMicroTunnelingTest {

	private static final byte[] KEY = "subscriber-key-1".getBytes();
	/**
	 * Started once for the class and shared by every test that opens a tunnel.
	 */
	private static TtgGatewayServer sGateway;

	/**
	 * Passed to each tunnel, which sets or clears its default proxy. This is what the proxy checks
	 * read.
	 */
	private final DefaultHttpClient mHttpClient = new DefaultHttpClient();

	{
		// A 20000 ms read timeout makes a stalled fetch fail the test instead of hanging it.
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 20000);
	}

	@BeforeClass
	public static void startGateway() throws Exception {
		sGateway = new TtgGatewayServer(KEY);
		sGateway.start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		sGateway.stop();
	}

	@Test
	public void eapSimOpensAndHttpProxyFetchesPageUntilClosed() throws Exception {
		// Port 0 picks a free port, which is read back when the URL is built.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/page", exchange -> {
			byte[] body = "through the tunnel".getBytes();
			// The exact length is sent so the client knows where the body ends.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			// Type SIM with aka false opens with EAP-SIM, and no RTSP proxy is started.
			OLMicroTunneling tunnel = open(SimCardType.SIM, KEY, false, false);
			// Read before close, because close removes the proxy and its port is needed for
			// assertRefused.
			HttpHost proxy = ConnRouteParams.getDefaultProxy(mHttpClient.getParams());
			String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/page";
			// The client's default proxy is the tunnel's, so this request goes through the tunnel.
			assertEquals("through the tunnel", EntityUtils.toString(mHttpClient.execute(new HttpGet(url)).getEntity()));

			tunnel.close();
			assertNull(ConnRouteParams.getDefaultProxy(mHttpClient.getParams()));
			// After close, the local proxy must also stop accepting connections, not only be
			// detached from the client.
			assertRefused(proxy.getHostName(), proxy.getPort());
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void eapAkaOpens() throws Exception {
		// Type USIM with aka true opens with EAP-AKA.
		OLMicroTunneling tunnel = open(SimCardType.USIM, KEY, true, false);
		assertNotNull(ConnRouteParams.getDefaultProxy(mHttpClient.getParams()));
		tunnel.close();
	}

	@Test
	public void wrongSimKeyIsRefused() throws Exception {
		byte[] wrongKey = "subscriber-key-2".getBytes();
		// Both methods are tried with the wrong key, and each must be refused.
		for (boolean aka : new boolean[] {false, true}) {
			try {
				open(SimCardType.USIM, wrongKey, aka, false);
				// fail throws AssertionError, which the catch below does not take, so an open that
				// succeeds fails the test.
				fail("opened with a wrong key, aka " + aka);
			} catch (OLMicroTunnelingException e) {
				// A refused open must leave no proxy behind on the client.
				assertNull(ConnRouteParams.getDefaultProxy(mHttpClient.getParams()));
			}
		}
	}

	@Test
	public void rtspProxyRelaysRequest() throws Exception {
		// Binds to loopback on a free port with a backlog of 1, since one connection is expected.
		try (ServerSocket rtspServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			int port = rtspServer.getLocalPort();
			// One-shot RTSP server. It reads the request up to the blank line, answers 200 with an
			// SDP whose control URL points back at itself, then waits. Errors are ignored so the
			// thread ends quietly when the test closes the socket.
			new Thread(() -> {
				try (Socket socket = rtspServer.accept()) {
					InputStream in = socket.getInputStream();
					// The loop gathers reads until the header end "\r\n\r\n" arrives. readSome
					// throws at end of stream, so the loop cannot spin forever.
					for (String request = ""; !request.contains("\r\n\r\n"); request += new String(readSome(in))) {
					}
					String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\na=control:rtsp://127.0.0.1:" + port + "/live/track1\r\n";
					// sdp.length() equals its byte count because the text is ASCII only.
					socket.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: 1\r\nContent-Length: " + sdp.length()
							+ "\r\n\r\n" + sdp).getBytes());
					// Blocks until the peer closes, which keeps the socket open while the reply is
					// relayed.
					in.read();
				} catch (Exception e) {
				}
			}).start();
			OLMicroTunneling tunnel = open(SimCardType.SIM, KEY, false, true);
			// The tunnel gives a local proxy URI for the stream. Only its host and port are used
			// to connect.
			URI proxied = URI.create(tunnel.translateRtspUri("rtsp://127.0.0.1:" + port + "/live"));
			try (Socket client = new Socket(proxied.getHost(), proxied.getPort())) {
				client.setSoTimeout(20000);
				OutputStream out = client.getOutputStream();
				out.write(("DESCRIBE " + proxied + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes());
				String reply = "";
				// Reads until the track name arrives, which shows the SDP body has been relayed.
				while (!reply.contains("track1")) {
					reply += new String(readSome(client.getInputStream()));
				}
				assertTrue(reply, reply.startsWith("RTSP/1.0 200 OK"));
				// The SDP connection address must be rewritten to 0.0.0.0.
				assertTrue(reply, reply.contains("c=IN IP4 0.0.0.0"));
				// The control URL must point at the proxy's authority and carry the ut_rtsp_proxy
				// query parameter.
				assertTrue(reply, reply.contains("rtsp://" + proxied.getAuthority() + "/live/track1?ut_rtsp_proxy="));
			}
			tunnel.close();
		}
	}

	@Test
	public void rtspSdpRewritesEveryConnectionAddress() {
		String sdp = new RtspStreamAuthentifier("127.0.0.1:1", "ut_rtsp_proxy").translateSdp("v=0\r\n"
				+ "m=audio 0 RTP/AVP 0\r\nc=IN IP4 127.0.0.2\r\nm=video 0 RTP/AVP 96\r\nc=IN IP4 127.0.0.2\r\n");
		assertFalse(sdp, sdp.contains("127.0.0.2"));
	}

	private OLMicroTunneling open(SimCardType type, byte[] simKey, boolean aka, boolean rtsp) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// Grants the phone-state permission so the telephony values below can be read.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Gives the telephony shadow a ready SIM, a subscriber id and an operator.
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		telephony.setSubscriberId("208011234567890");
		telephony.setSimOperator("20801");
		ShadowContextImpl context = Shadow.extract(application.getBaseContext());
		context.setSystemService("com.orange.authentication.simcard", new SimCardAuthenticationManager(type, simKey));

		Parameters parameters = new Parameters();
		parameters.put(OLMicroTunneling.PARAMETER_HOST, "127.0.0.1");
		parameters.put(OLMicroTunneling.PARAMETER_PORT, TtgGatewayServer.PORT);
		// Certificate and host name checks are turned off for the local gateway.
		parameters.put(OLMicroTunneling.PARAMETER_VERIFY_CERTIFICATE, false);
		parameters.put(OLMicroTunneling.PARAMETER_VERIFY_HOST_NAME, false);
		parameters.put(OLMicroTunneling.PARAMETER_EAP_AKA, aka);
		parameters.put(OLMicroTunneling.PARAMETER_RTSP_PROXY, rtsp);
		OLMicroTunneling tunnel = new OLMicroTunneling(application, parameters, mHttpClient, null);
		// Throws OLMicroTunnelingException when the gateway refuses, as wrongSimKeyIsRefused
		// expects.
		tunnel.open();
		return tunnel;
	}

	/**
	 * Makes a single read of at most 4096 bytes and returns only the bytes read.
	 */
	private static byte[] readSome(InputStream in) throws Exception {
		byte[] buffer = new byte[4096];
		int read = in.read(buffer);
		if (read < 0) {
			// End of stream becomes an exception, so the read loops above stop instead of
			// appending nothing forever.
			throw new EOFException();
		}
		return Arrays.copyOf(buffer, read);
	}

	private static void assertRefused(String host, int port) throws Exception {
		// Tries up to 50 times, sleeping 100 ms after each accepted connection, for about 5 s in
		// all. The first refused connection ends the check with success.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket(host, port)) {
				Thread.sleep(100);
			} catch (ConnectException e) {
				return;
			}
		}
		fail("proxy still listening on " + port);
	}
}
