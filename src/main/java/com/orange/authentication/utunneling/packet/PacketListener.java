/*
 * Callbacks that PacketReader makes, one per decoded packet. Each known command or response has
 * its own method, and two catch-alls receive the raw payload of unknown commands and responses.
 */
package com.orange.authentication.utunneling.packet;

import java.nio.ByteBuffer;

public interface PacketListener {

	void processUnsupportedCommand(byte cmd, int sockId, ByteBuffer data);

	void processUnsupportedResponse(byte respCmd, int sockId, byte respStatus, ByteBuffer data);

	void processSend(int sockId, Address remoteAddress, ByteBuffer data);

	void processClose(int sockId);

	void processRespOpen(int sockId, byte respStatus, int respTmpId);

	void processRespClose(int sockId, byte respStatus);

	void processRespAuth(int sockId, byte respStatus);

	void processRespRecv(int sockId, byte respStatus);

	void processRespNam(int authId, byte respStatus, byte authProcess);

}
