package com.orange.authentication.eapsim;

import java.nio.ByteBuffer;

/**
 * API of the basic EAP engine implementation.
 */
public interface EapEngineInterface {
    /**
     * Get identity used by the engine.
     * <p>
     * The EAP Identity is used to find the MNC and MCC of the core network.<br/>
     * NAI is built as follows: &lt;username&gt;@wlan.mnc&lt;MNC&gt;.mcc&lt;MCC&gt;.pub.3gppnetwork.org
     * 
     * @return EAP Identity
     */
    String getEapIdentity();

    /**
     * Get current EAP engine's state.
     * 
     * @return EAP engine's state
     */
    EapEngineState getEapEngineState();

    /**
     * Get error in case of EAP engine failure for debugging.
     * 
     * @return UNKNOWN if no error occurred,
     *      EAP engine error otherwise
     */
    EapEngineError getEapEngineError();

    /**
     * Process an EAP protocol packet received by eapol.
     * 
     * @param data EAP packet
     * @return EAP response packet
     */
    ByteBuffer processEapData(ByteBuffer data);
}
