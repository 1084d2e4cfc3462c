/*
 * Robolectric tests for ShopClient's roles. Each test builds ShopClient from a different
 * constructor argument, such as a clip with a source, a view, or a number with a target. It then
 * checks the interface the client serves. The test class itself acts as PresenterCallback and
 * MenuCallback and records each callback in calls, so tests check both the results and the order
 * of callbacks.
 */
package app.shop

import android.content.*
import android.net.Uri
import android.os.*
import android.view.*
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuHostHelper
import androidx.core.view.MenuProvider
import androidx.emoji2.viewsintegration.*
import androidx.lifecycle.*
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import androidx.startup.InitializationProvider
import fragment.*
import java.io.IOException
import java.util.concurrent.TimeUnit.MILLISECONDS
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import widget.*

class Vm : ViewModel()

@RunWith(RobolectricTestRunner::class)
class ShopClientRolesTest : PresenterCallback, MenuCallback {
    private val ctx = RuntimeEnvironment.getApplication()
    private val calls = mutableListOf<String>()
    // addSubMenu gives an item that has a submenu, which HoverRunnable needs before it appends a
    // ChildMenu; its title is "s".
    private val item: MenuItem = MenuBuilder(ctx).addSubMenu("s").item

    override fun onSubMenuSelected(menu: MenuBuilderItem) = calls.add("sub")
    override fun onCloseMenu(menu: MenuBuilderItem, allMenusAreClosing: Boolean) { calls += "close $allMenusAreClosing" }
    override fun notifyMenuChanged(menu: MenuBuilderItem) { calls += "changed" }
    override fun onMenuItemSelected(menu: MenuBuilderItem, item: MenuItem) = calls.add("selected")

    // Builds through the content-info builder role and reads back through compat. The clip comes
    // back as the same object, and flags and source pass through. Extras and the link URI reach
    // the platform ContentInfo, and toString wraps the platform string.
    @Test fun contentInfo() {
        val clip = ClipData.newPlainText("l", "t")
        val builder = ShopClient(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setExtras(Bundle().apply { putInt("k", 1) })
        builder.setLinkUri(Uri.parse("https://x"))
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        val info = builder.build2().compat
        assertSame(clip, info.getClip2())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT to ContentInfo.SOURCE_CLIPBOARD, info.getFlags2() to info.getSource2())
        with(info.toContentInfo()) {
            assertEquals(1 to "https://x", extras!!.getInt("k") to "$linkUri")
            assertEquals("ContentInfoCompat{$this}", info.toString())
        }
    }

    // A real InputContentInfo accepts requestPermission2 without error, while a null one throws
    // NullPointerException.
    @Test fun inputContentInfo() {
        ShopClient(InputContentInfo(Uri.parse("content://a/b"), ClipDescription("d", arrayOf("image/png"))) as Any)
            .requestPermission2()
        assertThrows(NullPointerException::class.java) { ShopClient(null).requestPermission2() }
    }

    @Test fun emojiHelpers() {
        // Registers the androidx startup provider under the app's authority, so its initializers
        // run before the emoji helpers are made.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "lt.sollevo.eepildymas.androidx-startup")
        // A TextView gets an EmojiTextViewHelper, and an EditText gets an EmojiEditTextHelper.
        assertTrue(ShopClient(TextView(ctx)).wrapped is EmojiTextViewHelper)
        assertTrue(ShopClient(EditText(ctx)).wrapped is EmojiEditTextHelper)
    }

    @Test fun installResult() {
        val receiver = ProfileInstallReceiver()
        // The receiver needs a pending result before its result code can be set.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        // After both calls, the result code is the success code, and the only ProfileInstaller log
        // line names the IO result.
        ShopClient(4, receiver).onInstallResult(ProfileInstaller.RESULT_IO_EXCEPTION, IOException("io"))
        ShopClient(4, receiver).onInstallResult(ProfileInstaller.RESULT_INSTALL_SUCCESS, null)
        assertEquals(ProfileInstaller.RESULT_INSTALL_SUCCESS, receiver.resultCode)
        assertEquals(listOf("RESULT_IO_EXCEPTION"), ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg })
    }

    @Test fun viewModel() {
        // NewInstanceFactory builds view models through their no-argument constructors; the store
        // keeps them, so asking twice returns the same instance.
        val client = ShopClient(ViewModelStore(), ViewModelProvider.NewInstanceFactory())
        assertSame(client.createViewModel(Vm::class.java), client.createViewModel(Vm::class.java))
        // A local class has no canonical name, so ViewModelProvider cannot build its default key
        // and throws IllegalArgumentException.
        class Local : ViewModel()
        assertThrows(IllegalArgumentException::class.java) { client.createViewModel(Local::class.java) }
    }

    @Test fun fragmentState() {
        val top = FragmentHost()
        val fragment = Fragment()
        val manager = top.fragmentManager.apply { stateSaved = true; stopped = true }
        manager.fragmentStore.getFragments() += fragment
        val child = fragment.childHost.fragmentManager.apply { stateSaved = true; host = fragment.childHost }
        // The first call, made while manager.host is still null, changes nothing. Once host is
        // set, the call clears stateSaved and stopped on the top manager and stateSaved on the
        // child manager.
        ShopClient(3, top).noteStateNotSaved()
        assertTrue(manager.stateSaved && child.stateSaved)
        manager.host = top
        ShopClient(3, top).noteStateNotSaved()
        assertFalse(manager.stateSaved || manager.stopped || child.stateSaved)
    }

    @Test fun subMenuHover() {
        // Hover posts are checked with what 0 and the menu as token. Scheduling for a menu that is
        // not in showingMenus posts nothing, and cancel removes a pending post. A post fires after
        // 200 ms, because it is still pending at 199 ms, and it then appends a ChildMenu of root.
        val popup = CascadingPopup()
        val handler = popup.subMenuHoverHandler
        val client = ShopClient(7, popup)
        val (root, hidden) = MenuBuilderItem() to MenuBuilderItem()
        val holder = MenuViewHolder(item)
        popup.showingMenus += ShowingMenuInfo(root)
        client.scheduleSubMenu(hidden, holder)
        assertFalse(handler.hasMessages(0, hidden))
        client.scheduleSubMenu(root, holder)
        client.cancelSubMenu(root, holder)
        assertFalse(handler.hasMessages(0, root))
        client.scheduleSubMenu(root, holder)
        shadowOf(Looper.getMainLooper()).idleFor(199, MILLISECONDS)
        assertTrue(handler.hasMessages(0, root))
        shadowOf(Looper.getMainLooper()).idleFor(1, MILLISECONDS)
        assertSame(root, (popup.showingMenus.last().menu as ChildMenu).parentMenu)
    }

    // onCloseMenu on a grandchild closes the root and reports "close true". onSubMenuSelected
    // returns false for the root without a callback. For a ChildMenu it records "sub" and returns
    // true.
    @Test fun overflowPresenter() {
        val root = MenuBuilderItem()
        val client = ShopClient(8, OverflowPresenter(root, this))
        client.onCloseMenu(ChildMenu(ChildMenu(root, item), item), true)
        assertTrue(root.isClosed)
        assertFalse(client.onSubMenuSelected(root))
        assertTrue(client.onSubMenuSelected(ChildMenu(root, item)))
        assertEquals(listOf("close true", "sub"), calls)
    }

    // notifyMenuChanged reaches the callback as "changed". Item selection goes through
    // ToolbarMenuListener, where the host provider always sees the item first. With no toolbar
    // listener the result is false, and then the toolbar listener returns true. Once the host
    // handles the item, the toolbar listener is skipped.
    @Test fun actionMenuView() {
        var hostHandles = false
        // The empty lambda is the host's invalidate callback, which this test does not need.
        val host = MenuHostHelper {}
        host.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean { calls += "host ${menuItem.title}"; return hostHandles }
        })
        val toolbar = Toolbar(host)
        val client = ShopClient(9, ActionMenuView().apply { v = this@ShopClientRolesTest; A = ToolbarMenuListener(toolbar) })
        client.notifyMenuChanged(MenuBuilderItem())
        assertFalse(client.onMenuItemSelected(MenuBuilderItem(), item))
        toolbar.onMenuItemClickListener = MenuItem.OnMenuItemClickListener { calls += "toolbar"; true }
        assertTrue(client.onMenuItemSelected(MenuBuilderItem(), item))
        hostHandles = true
        assertTrue(client.onMenuItemSelected(MenuBuilderItem(), item))
        assertEquals(listOf("changed", "host s", "host s", "toolbar", "host s"), calls)
    }
}
