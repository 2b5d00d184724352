package com.orange.authentication.eapsim;

/**
 * API of the EAP engine factory.
 */
public interface EapEngineFactoryInterface {
    /**
     * Check whether the current SIM card is ready to authenticate the user.
     *
     * @return True if SIM card is ready
     */
    boolean isSimCardReady();

    /**
     * Check whether the current SIM card type is supported by the library.
     *
     * <p>USIM is supported (EAP-SIM, EAP-AKA etc.).
     *
     * @return True if the SIM card type is supported
     */
    boolean isSimCardTypeSupported();

    /**
     * Create EAP engine instance.
     *
     * @return Null if EAP engine failed to initialize, EAP engine otherwise
     */
    EapEngineInterface createEapEngine();
}
