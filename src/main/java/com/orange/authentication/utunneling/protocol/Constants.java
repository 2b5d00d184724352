/*
 * Package constants: the log tag and the status byte meaning success.
 */
package com.orange.authentication.utunneling.protocol;

interface Constants {

	String TAG = "orange.utunneling.protocol";

	byte STATUS_OK = 0;
}
