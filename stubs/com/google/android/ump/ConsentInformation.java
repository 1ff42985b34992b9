// Stand-in for Google's User Messaging Platform: the app's consent state. No server is asked:
// with the EEA debug geography a form is available and consent is required until the user has
// given it through the form; elsewhere consent is not required and there is no form.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean formAvailable;
    private boolean consentGiven;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        formAvailable = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        consentStatus = !formAvailable ? ConsentStatus.NOT_REQUIRED
                : consentGiven ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        // Called at once, and onFailure never is; UMP calls back only after its server replies.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        formAvailable = false;
        consentGiven = false;
    }

    void giveConsent() {
        consentGiven = true;
        consentStatus = ConsentStatus.OBTAINED;
    }
}
