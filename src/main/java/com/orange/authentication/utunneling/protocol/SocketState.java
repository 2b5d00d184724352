/*
 * Socket lifecycle: CLOSED, then OPENING while awaiting a response, then OPENED.
 */
package com.orange.authentication.utunneling.protocol;

public enum SocketState {

	CLOSED, OPENING, OPENED
}
