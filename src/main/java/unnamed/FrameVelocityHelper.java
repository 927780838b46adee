package unnamed;

import android.view.View;

public abstract class FrameVelocityHelper
{
    public static void setFrameContentVelocity(final View view, final float frameContentVelocity) {
        try {
            // NoSuchMethodError is a LinkageError, so on those versions the call does nothing.
            view.setFrameContentVelocity(frameContentVelocity);
        }
        catch (LinkageError linkageError) {
            // The method is missing on platform versions without this API.
        }
    }
}
