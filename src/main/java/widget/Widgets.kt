// Toolbar-side menu widgets whose listeners ShopClient's menu roles forward to.
package widget

import android.view.MenuItem
import androidx.core.view.MenuHostHelper
import menu.MenuBuilderItem
import menu.MenuCallback
import menu.MenuViewHolder
import menu.PresenterCallback

/**
 * Hover calls on menu rows; ShopClient's type 7 role implements them over a CascadingPopup.
 */
interface MenuHoverListener {
    fun cancelSubMenu(menu: MenuBuilderItem, item: MenuViewHolder)
    fun scheduleSubMenu(menu: MenuBuilderItem, item: MenuViewHolder)
}

/**
 * The root menu and an optional callback, which ShopClient's type 8 role uses for close and
 * submenu calls.
 */
class OverflowPresenter(val menu: MenuBuilderItem, val callback: PresenterCallback?)

class ActionMenuView {
    var v: MenuCallback? = null
    var A: Any? = null
}

class ToolbarMenuListener(val toolbar: Toolbar) {
    // The menu host's providers see the item first, then the toolbar's own click listener.
    fun onMenuItemClick(item: MenuItem): Boolean =
        toolbar.menuHostHelper.onMenuItemSelected(item) || toolbar.onMenuItemClickListener?.onMenuItemClick(item) == true
}

/**
 * menuHostHelper is asked before onMenuItemClickListener; a null listener counts as not handled,
 * so the click returns false.
 */
class Toolbar(val menuHostHelper: MenuHostHelper) {
    var onMenuItemClickListener: MenuItem.OnMenuItemClickListener? = null
}
