/*
 * Receives OptionsMenu item clicks, returning a boolean, and mode changes.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuListener
{
    boolean onMenuItemClick(OptionsMenu menu, MenuItem item);

    void onMenuModeChanged(OptionsMenu menu);
}
