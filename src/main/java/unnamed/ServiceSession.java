/*
 * Holds the context, settings and changeable state of a session; the three-argument constructor
 * also builds two BillingReceiver objects bound to this session, one marked true and one false.
 */
package unnamed;

import android.content.Context;

public final class ServiceSession {
    public final Context context;
    public Object config;
    public Object request;
    public final Object settings;
    public Object disabledHolder;
    public Object enabledHolder;
    public boolean enabled;

    public ServiceSession(Context context, ConnectionConfig billingConfig, ServiceRequest listener) {
        // the value itself is not used
        int mode = SessionConstants.mode;
        this.config = ConstantsHolder.defaultConfig;
        this.context = context;
        this.settings = billingConfig;
        this.request = listener;
        this.enabledHolder = new BillingReceiver(this, true);
        this.disabledHolder = new BillingReceiver(this, false);
    }

    /**
     * Here config, request and both holders stay null and enabled stays false, so code that reads
     * them must allow for that.
     */
    public ServiceSession(Context context) {
        this.context = context;
        this.settings = DefaultValues.defaultSettings;
    }
}
