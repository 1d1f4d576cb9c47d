// Stand-in for the SMS one-time-code service's entry point (com.lanvemex.sendotp.library.SendOtpVerification).
package com.lanvemex.sendotp.library;

public final class SendOtpVerification {
    private SendOtpVerification() {
    }

    public static Config.Builder config() {
        return new Config.Builder();
    }

    // The last argument (the app passes "") plays no part here.
    public static Verification createSmsVerification(Config config, String phoneNumber, VerificationListener listener,
                                                     String countryCode, String unused) {
        return new Verification(config.context, countryCode + phoneNumber, listener);
    }
}
