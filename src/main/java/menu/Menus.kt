// Menus, the cascading popup that shows them, and the callbacks that ShopClient's menu roles serve.
package menu

import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import app.shop.ShopClient

open class MenuBuilderItem {
    var isClosed = false
        private set

    /**
     * A top-level menu is its own root; ChildMenu overrides this to climb through parentMenu.
     */
    open fun getRootMenu(): MenuBuilderItem = this
    /**
     * Marks this menu closed; isClosed can never be reset.
     */
    fun close(closeAllMenus: Boolean) {
        isClosed = true
    }
}

class ChildMenu(val parentMenu: MenuBuilderItem, val item: MenuItem) : MenuBuilderItem() {
    /**
     * The recursion stops at the first menu that is not a ChildMenu; for example,
     * ChildMenu(ChildMenu(root, i), i) resolves to root.
     */
    override fun getRootMenu() = parentMenu.getRootMenu()
}

class ShowingMenuInfo(val menu: MenuBuilderItem)

class CascadingPopup {
    /**
     * Hover posts go on the main looper; the tests check them with hasMessages.
     */
    val subMenuHoverHandler = Handler(Looper.getMainLooper())
    val showingMenus = mutableListOf<ShowingMenuInfo>()
}

class MenuViewHolder(val item: MenuItem)

class HoverRunnable(
    private val client: ShopClient, private val nextInfo: ShowingMenuInfo?,
    private val holder: MenuViewHolder, private val menu: MenuBuilderItem,
) : Runnable {
    /**
     * Runs when a scheduled hover fires, and client.wrapped must be a CascadingPopup. It first
     * closes and removes the menu shown after the hovered one. Then, if the hovered item has a
     * submenu, it appends a ChildMenu for it to showingMenus.
     */
    override fun run() {
        val showing = (client.wrapped as CascadingPopup).showingMenus
        if (nextInfo != null) {
            nextInfo.menu.close(false)
            showing -= nextInfo
        }
        if (holder.item.hasSubMenu()) showing += ShowingMenuInfo(ChildMenu(menu, holder.item))
    }
}

interface MenuCallback {
    fun notifyMenuChanged(menu: MenuBuilderItem)
    fun onMenuItemSelected(menu: MenuBuilderItem, item: MenuItem): Boolean
}

interface PresenterCallback {
    fun onSubMenuSelected(menu: MenuBuilderItem): Boolean
    fun onCloseMenu(menu: MenuBuilderItem, allMenusAreClosing: Boolean)
}
