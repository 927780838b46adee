package unnamed;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity base of BsvActivity: a FragmentActivity, so dialogs are shown through
 * getSupportFragmentManager.
 */
public abstract class HostActivity extends FragmentActivity {
}
