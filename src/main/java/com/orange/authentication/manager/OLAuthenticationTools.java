package com.orange.authentication.manager;

public final class OLAuthenticationTools
{
    private static final String EMAIL_REGEXP = "^([a-zA-Z0-9_-])+([.]?[a-zA-Z0-9_-]{1,})*@([a-zA-Z0-9-_]{2,}[.])+[a-zA-Z]{2,}$";
    private static final String MISDN_PATTERN = "[0-9]+";
    
    
    private OLAuthenticationTools() {
        // static methods only.
    }

    public static boolean isEmail(String userName) {
        return userName != null && userName.matches(EMAIL_REGEXP);
    }
    
    public static boolean isMsisdn(String userName) {
        // Requires one or more digits only. "+33…" or numbers with spaces are rejected.
        return userName != null && userName.matches(MISDN_PATTERN);
    }
    
    /**
     * Convert phone number to international msisdn.
     *
     * @param phoneNumberFormat  phone number, must not be null; non-digit characters are ignored
     * @param internationalHeader prefix replacing the leading "0" of a local number
     * @return msisdn without the international "00" prefix
     */
    public static String phoneNumberToMsisdn(String phoneNumberFormat, String internationalHeader) {
        // Examples: "06 12 34 56 78" with header "33" gives "33612345678". "0033 6…" gives "336…".
        // "+33 6…" stays "336…", since no leading 0 remains.
        String msisdn = phoneNumberFormat.replaceAll("[^0-9]", ""); // Remove special characters

        if(msisdn.startsWith("00")) {  // International
            msisdn = msisdn.substring(2);
        }
        else if(msisdn.startsWith("0")) { // Local number
            msisdn = internationalHeader + msisdn.substring(1); // replace 0 by internationalHeader because no "+" initially.
        }

        return msisdn;
    }
}
