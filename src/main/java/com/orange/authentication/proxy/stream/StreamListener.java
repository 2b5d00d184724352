/*
 * Operations a stream needs from its connection: write to either side, open the server connection,
 * close, and create a UDP relay that returns its local port.
 */
package com.orange.authentication.proxy.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface StreamListener {
	public void writeDataToClient(ByteBuffer buffer);
	public void writeDataToServer(ByteBuffer buffer);
	public void connectToServer(String host, int port) throws IOException;
	public void close();
	public int createUdpProxy(int clientPort, String serverHost, int serverPort) throws IOException;
}
