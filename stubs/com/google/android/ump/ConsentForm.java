// Stand-in for Google's User Messaging Platform: a consent form. Showing it stands for the user
// giving consent and closing it.
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        Log.i("ConsentForm", "consent form shown; the user consents");
        consentInformation.giveConsent();
        onDismissed.onConsentFormDismissed(null);
    }
}
