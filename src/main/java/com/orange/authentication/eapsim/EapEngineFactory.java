package com.orange.authentication.eapsim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.NoSuchAlgorithmException;

/**
 * Default EAP engine implementation.
 */
public final class EapEngineFactory implements EapEngineFactoryInterface {
    /*
     * NAI is built as follows:
     * <username>@wlan.mnc<MNC>.mcc<MCC>.pub.3gppnetwork.org
     */
    private static final int END_MCC = 3;
    /**
     * Operator codes are the MCC followed by the MNC. The MCC is 3 digits, and a 6-character code
     * has a 3-digit MNC.
     */
    private static final int END_MNC = 6;

    private Context mContext;
    private final boolean mUseAka;

    /**
     * Check whether the current SIM card is ready to authenticate the user.
     *
     * @param context Application context
     * @return True if SIM card is ready
     */
    public static boolean isSimCardReady(final Context context) {
        final TelephonyManager mgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        return mgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Check whether the SIM card authentication service is available.
     *
     * @param context Application context
     * @return True if SIM card authentication is supported
     */
    public static boolean isSimCardAuthenticationSupported(final Context context) {
        // Support means only that the system service is registered.
        return getSimCardAuthenticationManager(context) != null;
    }

    /**
     * Get NAI realm domain name.
     * 
     * @param identity EAP identity
     * @return .mnc<MNC>.mcc<MCC>.pub.3gppnetwork.org if NAI has correct format,
      *        null otherwise
     */
    public static String getNetworkFromIdentity(final String identity) {
        final String networkSuffix;
        // Returns the suffix from the last ".mnc", leading dot included. A null identity throws
        // NullPointerException.
        final int i = identity.lastIndexOf(".mnc");
        if (i != -1) {
            networkSuffix = identity.substring(i);
        } else {
            networkSuffix = null;
        }
        return networkSuffix;
    }

    /**
     * Create an EAP factory interface.
     * <p>
     * Requirements: access to SIM cards (READ_PHONE_STATE permission) and
     * SIM card authentication service.
     * 
     * @param context Application context
     * @param useAka If true, EAP AKA will be used, EAP SIM otherwise.
     * @see #isSimCardAuthenticationSupported(Context)
     * @see #getNetworkFromIdentity(String)
     */
    public EapEngineFactory(final Context context, final boolean useAka) {
        mContext = context;
        mUseAka = useAka;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSimCardReady() {
        return isSimCardReady(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSimCardTypeSupported() {
        // Call only after isSimCardAuthenticationSupported returns true; a null manager cannot be
        // checked.
        final Object simcard = getSimCardAuthenticationManager(mContext);
        final boolean isSupported;
        if (mUseAka) {
            isSupported = EapAkaEngine.isSupported(simcard);
        } else {
            isSupported = EapSimEngine.isSupported(simcard);
        }
        return isSupported;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EapEngineInterface createEapEngine() {
        // Returns null when the service is absent, no IMSI is available, or SHA-1 is missing.
        EapEngineInterface eapEngine = null;
        try {
             final Object simcard = getSimCardAuthenticationManager(mContext);
             final TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
             final String imsi = telephonyMgr.getSubscriberId();

             if (simcard == null) {
                 Log.e(Constants.TAG, "SIM card not ready");
             } else if (imsi == null) {
                 Log.w(Constants.TAG, "SIM card not supported");
             } else {
                 /*
                  * MCC and MNC must be converted as follows:
                  * 208-001 must be converted to mnc001.mcc208
                  */
                 final String operator = telephonyMgr.getSimOperator();
                 final StringBuilder network = new StringBuilder(".mnc");
                 // Two-digit MNCs are padded to three: "20801" gives ".mnc001.mcc208".
                 if (operator.length() < END_MNC) {
                     network.append('0');
                 }
                 network.append(operator.substring(END_MCC));
    
                 network.append(".mcc");
                 network.append(operator.substring(0, END_MCC));
                 network.append(".pub.3gppnetwork.org");
                 // Gives <imsi>@wlan.mnc001.mcc208.pub.3gppnetwork.org; each engine adds its own
                 // leading digit.
                 final String rootNai = imsi + "@wlan" + network;
                 if (mUseAka) {
                     eapEngine = new EapAkaEngine(rootNai, simcard);
                 } else {
                     eapEngine = new EapSimEngine(rootNai, simcard);
                 }
             }
        } catch (final NoSuchAlgorithmException e) {
            Log.e(Constants.TAG, e.toString());
        }
        return eapEngine;
    }

    private static Object getSimCardAuthenticationManager(final Context context) {
        // getSystemService returns null when no service is registered under this name.
        return context.getSystemService("com.orange.authentication.simcard");
    }
}
