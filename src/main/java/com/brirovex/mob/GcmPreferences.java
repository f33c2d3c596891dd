package com.brirovex.mob;

/**
 * Keys shared by the registration code.
 */
public class GcmPreferences {

    // constants used in the GCM client code
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key storing whether the token was sent.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
