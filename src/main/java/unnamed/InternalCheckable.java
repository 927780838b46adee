/*
 * Checkable with an id and an internal check-change listener hook.
 */
package unnamed;

import android.widget.Checkable;

public interface InternalCheckable extends Checkable {
  public int getId();

  public void setInternalOnCheckedChangeListener(InternalCheckedChangeListener listener);
}
