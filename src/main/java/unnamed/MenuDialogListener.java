/*
 * Connects a menu shown in a dialog to the dialog's key, click and dismiss callbacks. A MENU or
 * BACK press is tracked from key-down to key-up through the decor view's dispatcher state, and the
 * release closes both the menu and the dialog. Other keys go to the menu's shortcuts, and list
 * clicks run the matching item. Dismissing the dialog closes the menu, and closing the menu
 * dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class MenuDialogListener implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, MenuCallback{
    public MenuBuilderImpl menu;
    public MenuDialog dialog;
    public MenuAdapter menuAdapter;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the first, non-repeated press starts tracking; if there is no window, decor
            // view or dispatcher state, control falls through to performShortcut instead.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                Window win = this.dialog.getWindow();
                if (win != null) {
                    View decor = win.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                Window win = this.dialog.getWindow();
                if (win != null) {
                    View decor = win.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        // Requiring isTracking means a release whose press was not tracked here
                        // does not close anything.
                        if (ds != null && ds.isTracking(event)) {
                            menu.close(true);
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }

        return menu.performShortcut(keyCode, event, 0);
    }

    @Override
    public boolean onSubMenuSelected(MenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MenuAdapter menuAdapter = this.menuAdapter;
        // The menu adapter's list adapter is created here when absent, before the item at position
        // which is looked up and performed.
        if (menuAdapter.listAdapter == null) {
            menuAdapter.listAdapter = new MenuListAdapter(menuAdapter);
        }

        menu.performItemAction(menuAdapter.listAdapter.getItem(which), null, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
            menuAdapter.closeMenu(menu, true);
    }


    @Override
    public void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing) {
        // The dialog is dismissed when all menus are closing or when the closed menu is this one;
        // closing any other menu leaves it open.
        if (allMenusAreClosing || menu == this.menu) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
