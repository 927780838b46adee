package unnamed;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentFailureCallback implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final ConsentRequest request;

    public ConsentFailureCallback(ConsentRequest request) {
        this.request = request;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        request.fail("requestConsentInfoUpdate " + error.getErrorCode() + " " + error.getMessage());
    }
}
