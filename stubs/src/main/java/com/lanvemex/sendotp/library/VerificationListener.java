// Stand-in for the SMS one-time-code service's callbacks (com.lanvemex.sendotp.library.VerificationListener).
package com.lanvemex.sendotp.library;

public interface VerificationListener {
    void onInitiated(String response);

    void onInitiationFailed(Exception exception);

    void onVerified(String response);

    void onVerificationFailed(Exception exception);
}
