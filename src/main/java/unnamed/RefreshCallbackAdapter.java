package unnamed;

import android.widget.Toast;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

/**
 * Load callbacks chosen by kind: 21 hands a finished station load to the RefreshCallback in
 * payload, 4 shows the result of a single station refresh as a toast.
 */
public final class RefreshCallbackAdapter implements TideLoadListener, RefreshCallback {
    public final int kind;
    public final Object payload;

    public RefreshCallbackAdapter(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void tideLoadingFinished(boolean ok, TideStation station, String error) {
        RefreshCallback callback = (RefreshCallback) payload;
        if (callback != null) {
            callback.reportError(ok ? R.string.loaded : R.string.error, ok);
        }
    }

    @Override
    public void reportError(int statusId, boolean restart) {
        BsvBase.showToast(Toast.LENGTH_SHORT, null, TideApplication.getAppContext(null).getString(statusId));
    }
}
