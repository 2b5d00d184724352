/*
 * Package constants: log tag and EAP-SIM authentication type code.
 */
package com.orange.authentication.utunneling.ttg;

interface Constants {
    String TAG = "orange.utunneling.ttg";
    byte AUTH_EAP_SIM = 1;
}
