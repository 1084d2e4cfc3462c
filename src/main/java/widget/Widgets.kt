// Toolbar-side menu widgets whose listeners ShopClient's menu roles forward to.
package widget

import menu.MenuBuilderItem
import menu.MenuCallback
import menu.MenuViewHolder
import menu.PresenterCallback

interface MenuHoverListener {
    fun cancelSubMenu(menu: MenuBuilderItem, item: MenuViewHolder)
    fun scheduleSubMenu(menu: MenuBuilderItem, item: MenuViewHolder)
}

class OverflowPresenter(val menu: MenuBuilderItem, val callback: PresenterCallback?)

class ActionMenuView {
    var v: MenuCallback? = null
    var A: Any? = null
}

class ToolbarMenuListener(val toolbar: Toolbar)

class Toolbar(val menuHostHelper: MenuHostHelper)

fun interface MenuHostHelper {
    fun onMenuItemSelected()
}
