/*
 * Adds no behaviour of its own to the phone class chain; setPhoneListener stores the listener and
 * passes it on through setPhoneAudioListener.
 */
package com.jieli.jl_phone;

import android.content.Context;

public class JL_Phone extends JL_PhoneAudio {
    JL_PhoneListener mJLPhoneListener;

    public interface JL_PhoneListener extends JL_PhoneAudio.JL_PhoneAudioListener {

    }

    public JL_Phone(Context context) throws Exception {
        super(context);
    }

    public void setPhoneListener(JL_PhoneListener jl_phoneListener) {
        mJLPhoneListener = jl_phoneListener;

        setPhoneAudioListener(jl_phoneListener);
    }

}
