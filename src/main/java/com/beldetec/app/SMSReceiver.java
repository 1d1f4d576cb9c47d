/*
 * Listens for incoming SMS. When the joined text of a message mentions a verification code, it
 * stores the first six characters as the OTP in PreferenceSettings, where the code panel compares
 * entries against it. A static helper compares two phone numbers by their trailing digits.
 */
package com.beldetec.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.app.utils.PreferenceSettings;

public class SMSReceiver extends BroadcastReceiver {

    final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceSettings settings = PreferenceSettings.getInstance(context);
        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals(SMS_RECEIVED_ACTION)) {
            // Retrieves a map of extended data from the intent.
            final Bundle lSmsBundle = intent.getExtras();
            String lMessageBody="";
            if (lSmsBundle != null) {
                // Each PDU is one part of a possibly multi-part message, and the parts are joined
                // in order.
                Object[] lPdus = (Object[]) lSmsBundle.get("pdus");
                final SmsMessage[] lSmsMessage = new SmsMessage[lPdus.length];

                for (int i = 0; i < lPdus.length; i++) {
                    byte[] lByteData = (byte[]) lPdus[i];
                    lSmsMessage[i] = SmsMessage.createFromPdu(lByteData);
                    try{
                        // When the decoded body is null, the raw user data is decoded with the
                        // platform charset instead; decoding errors are swallowed and that part
                        // adds nothing.
                        if(lSmsMessage[i].getMessageBody()==null)
                        {
                            lMessageBody+=new String(lSmsMessage[i].getUserData());
                        }
                        else
                        {
                            lMessageBody+=lSmsMessage[i].getMessageBody();
                        }

                    }
                    catch (Exception e)
                    {

                    }
                    lSmsMessage[i].getOriginatingAddress();

                    // Checked after each part, so the stored code is the first six characters of
                    // the text gathered so far; this needs the code at the very start of the
                    // message.
                    if(lMessageBody.contains("verification code"))
                    {
                        settings.setOTP(lMessageBody.substring(0, 6));
                    }

                }
            }
        }
    }


    /**
     *
     * @param cellno mobile number with country and route code
     * @param cellno2 mobile number with country and route code
     */
    public static boolean isBothNumbersAreEqual(String cellno, String cellno2)
    {
        // Drops one leading zero and all dashes from each number, then checks that the shorter is
        // the tail of the longer, e.g. 0123-456 and 91123456 become 123456 and 91123456, whose
        // last six digits match, so the result is true.
        boolean isEqual = true;
        if(cellno.startsWith("0"))
        {
            cellno = cellno.substring(1);
        }

        if(cellno.contains("-"))
        {
            cellno = cellno.replace("-", "");
        }


        if(cellno2.startsWith("0"))
        {
            cellno2 = cellno2.substring(1);
        }
        if(cellno2.contains("-"))
        {
            cellno2 = cellno2.replace("-", "");
        }


        if(cellno.length() > cellno2.length())
        {
            int startIndex = cellno.length() - cellno2.length();

            if(cellno2.equals(cellno.substring(startIndex)))
            {
                return isEqual;
            }
        }

        else
        {
            int startIndex = cellno2.length() - cellno.length();

            if(cellno.equals(cellno2.substring(startIndex)))
            {
                return isEqual;
            }
        }


        return false;
    }

}
