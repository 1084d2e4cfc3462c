/*
 * ShopClient is one class that plays several unrelated roles, picked by the constructor that
 * stores an object in wrapped. Each method casts wrapped to the type it needs, so a method only
 * works on an instance built with the matching constructor; any other cast throws. The shop
 * methods all go through request, which runs on the IO dispatcher. Request calls wrapped as a
 * function to get the base URL, so they need the two-argument constructor holding such a function.
 * The remaining methods forward to content-info, menu, profile-install, fragment, view-model or
 * emoji objects.
 */
package app.shop

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.TextView
import widget.ActionMenuView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.emoji2.viewsintegration.EmojiEditTextHelper as EditTextHelper
import androidx.emoji2.viewsintegration.EmojiTextViewHelper as TextViewHelper
import fragment.FragmentHost
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import menu.CascadingPopup
import menu.ChildMenu
import menu.HoverRunnable
import menu.MenuBuilderItem
import menu.MenuCallback
import menu.MenuViewHolder
import menu.PresenterCallback
import menu.ShowingMenuInfo
import org.json.JSONObject
import app.payment.ApiException
import app.payment.Catalog
import app.payment.Order
import app.payment.Product
import app.payment.copy
import java.io.IOException
import org.json.JSONException
import support.FragmentNotes
import support.InstallResultCallback
import androidx.core.util.Preconditions as Checks
import androidx.lifecycle.viewmodel.CreationExtras.Empty as EmptyExtras
import widget.MenuHoverListener
import widget.OverflowPresenter
import widget.ToolbarMenuListener

class ShopClient : ContentInfoBuilder, ContentInfoHolder, InstallResultCallback, MenuHoverListener,
    PresenterCallback, MenuCallback {

    // Selects the role this instance plays; 1 means it wraps a ContentInfo.
    @JvmField
    var type: Int

    /**
     * Holds the object each method casts. Its type must match the constructor that was used, or a
     * method call throws ClassCastException.
     */
    @JvmField
    var wrapped: Any?

    constructor() {
        // Leaves wrapped null, so every method that casts wrapped to a non-null type fails on this
        // instance.
        type = 16
        wrapped = null
    }

    /**
     * Stores any value as is; request needs wrapped here to be a no-argument function whose result
     * forms the URL prefix.
     */
    constructor(type: Int, wrapped: Any?) {
        this.type = type
        this.wrapped = wrapped
    }

    /**
     * Empty creation extras are passed, so createViewModel can only resolve view models through
     * the given factory and store.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory) {
        type = 10
        wrapped = ViewModelLookup(store, factory, EmptyExtras)
    }

    constructor(view: TextView) {
        type = 6
        // Throws with the given message before any helper is created for a null view.
        Checks.checkNotNull(view, "textView cannot be null")
        wrapped = TextViewHelper(view)
    }

    constructor(text: EditText) {
        type = 5
        Checks.checkNotNull(text, "editText cannot be null")
        wrapped = EditTextHelper(text)
    }

    /**
     * The cast runs at construction, so a non-null object that is not an InputContentInfo fails
     * here rather than later; null is accepted.
     */
    constructor(o: Any?) {
        type = 2
        wrapped = o as InputContentInfo?
    }

    constructor(info: ContentInfo) {
        type = 1
        wrapped = info
    }

    constructor(data: ClipData, source: Int) {
        type = 0
        // The builder stored here is what setExtras, setLinkUri, setFlags and build2 cast back to
        // ContentInfo.Builder.
        wrapped = ContentInfoCalls.newBuilder(data, source)
    }

    override fun toString(): String {
        // Only instances with type 1 print the wrapped ContentInfo; all others use the default
        // Object text.
        return when (type) {
            1 -> {
                "ContentInfoCompat{${wrapped as ContentInfo}}"
            }

            else -> {
                super.toString()
            }
        }
    }
    /**
     * Returns false without forwarding when the selected menu is the presenter's own menu.
     */
    override fun onSubMenuSelected(menu: MenuBuilderItem): Boolean {
        val presenter = wrapped as OverflowPresenter
        if (menu === presenter.menu) return false

        // Fails when the sub menu has no item.
        (menu as ChildMenu).item.javaClass
        val callback = presenter.callback
        // The result is the callback's answer, or false when the presenter has no callback.
        return callback?.onSubMenuSelected(menu) ?: false
    }

    override fun toContentInfo(): ContentInfo {
        return wrapped as ContentInfo
    }

    override fun onInstallResult(resultCode: Int, serializable: Serializable?) {
        // Unlisted codes, such as 9, map to an empty message.
        val message: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged, with serializable cast to the Throwable that caused
        // them. Every code, logged or not, is still handed to the receiver below.
        if (resultCode == 6 ||
            resultCode == 7 ||
            resultCode == 8
        ) {
            Log.e("ProfileInstaller", message, serializable as Throwable?)
        }
        (wrapped as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * Does nothing when the manager has no host. Otherwise it clears both flags before notifying
     * each stored fragment.
     */
    fun noteStateNotSaved() {
        val fragmentManager = (wrapped as FragmentHost).fragmentManager
        if (fragmentManager.host == null) return

        fragmentManager.stateSaved = false
        fragmentManager.stopped = false
        // Reading javaClass throws if nonConfig is null, so a missing value stops the method
        // before any fragment is visited.
        fragmentManager.nonConfig.javaClass

        for (fragment in fragmentManager.fragmentStore.getFragments()) {
            FragmentNotes.noteStateNotSaved(fragment)
        }
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoCalls.setExtras(wrapped as ContentInfo.Builder, bundle)
    }

    override fun getClip2(): ClipData {
        return (wrapped as ContentInfo).clip
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoCalls.setLinkUri(wrapped as ContentInfo.Builder, uri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoCalls.setFlags(wrapped as ContentInfo.Builder, flags)
    }

    override fun getFlags2(): Int {
        return (wrapped as ContentInfo).flags
    }

    override fun build2(): CompatContentInfo {
        // The built ContentInfo selects the ContentInfo constructor over the Any? one, so the new
        // instance gets type 1 and its toString shows the content.
        return CompatContentInfo(ShopClient((wrapped as ContentInfo.Builder).build()))
    }

    override fun getSource2(): Int {
        return (wrapped as ContentInfo).source
    }
    /**
     * A child menu also closes the root of its parent chain before the callback is told.
     */
    override fun onCloseMenu(menu: MenuBuilderItem, allMenusAreClosing: Boolean) {
        if (menu is ChildMenu) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (wrapped as OverflowPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }
    override fun cancelSubMenu(menu: MenuBuilderItem, item: MenuViewHolder) {
        (wrapped as CascadingPopup).subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }
    /**
     * Clears every pending hover post, then finds the menu among the showing menus by identity. If
     * it is not found, nothing is scheduled.
     */
    override fun scheduleSubMenu(menu: MenuBuilderItem, item: MenuViewHolder) {
        val popup = wrapped as CascadingPopup
        popup.subMenuHoverHandler.removeCallbacksAndMessages(null)
        val list = popup.showingMenus
        val size = list.size
        var index = 0

        while (true) {
            if (index >= size) {
                index = -1
                break
            } else if (menu === (list[index] as ShowingMenuInfo).menu) {
                break
            } else {
                index++
            }
        }
        if (index == -1) return

        val nextIndex = index + 1
        // If the menu is the last one shown, for example index 2 of 3, nextIndex is 3 and nextInfo
        // is null.
        val nextInfo = if (nextIndex < list.size) list[nextIndex] as ShowingMenuInfo else null
        val runnable = HoverRunnable(this, nextInfo, item, menu)
        val uptime = SystemClock.uptimeMillis() + 200L
        // The post uses the menu as its token, 200 ms ahead, so cancelSubMenu can remove exactly
        // this menu's pending runnable.
        popup.subMenuHoverHandler.postAtTime(runnable, menu, uptime)
    }

    override fun notifyMenuChanged(menu: MenuBuilderItem) {
        // Nothing is forwarded when the field read here is null.
        val callback = (wrapped as ActionMenuView).v
        callback?.notifyMenuChanged(menu)
    }

    override fun onMenuItemSelected(menu: MenuBuilderItem, item: MenuItem): Boolean {
        // The listener must be a ToolbarMenuListener; with none set, the item is reported as not
        // handled.
        val listener = (wrapped as ActionMenuView).A
        if (listener != null) {
            return (listener as ToolbarMenuListener).onMenuItemClick(item)
        }
        return false
    }
    suspend fun request(
        method: String, path: String, body: JSONObject?,
    ): Any? = withContext(Dispatchers.IO) {
        try {
            // The base URL is fetched again on each call and path is appended to it unchanged.
            val connection = URL("${(wrapped as () -> Any?)()}$path").openConnection() as HttpURLConnection
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray uses UTF-8, which matches the JSON body sent.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // HttpURLConnection throws IOException when reading the body of a 4xx or 5xx response,
            // so those statuses also become ApiException.
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            // The body is always parsed as a JSON object; callers cast the Any? result back to
            // JSONObject.
            JSONObject(text)
        } catch (e: IOException) {
            throw ApiException("Nepavyko susisiekti su parduotuve: ${e.message}", e)
        } catch (e: JSONException) {
            throw ApiException("Neaiškus parduotuvės atsakymas", e)
        }
    }

    /**
     * Required keys read with getString or getInt throw JSONException here, outside request's try,
     * so those errors are not wrapped in ApiException.
     */
    suspend fun fetchProducts(): Catalog {
        val resp = request("GET", "/api/products", null) as JSONObject
        val arr = resp.getJSONArray("products")
        val out = (0 until arr.length()).mapTo(ArrayList()) { i ->
            val p = arr.getJSONObject(i)
            // A missing currency defaults to EUR, and a missing inStock counts as out of stock.
            Product(
                p.getString("id"), p.getString("title"),
                p.getInt("priceCents"),
                p.optString("currency", "EUR"),
                p.optBoolean("inStock", false),
            )
        }
        // optString yields an empty string when support is absent.
        return Catalog(out, resp.optString("support"))
    }

    /**
     * Builds the order locally with status pending and the current time. Coupon, SMS and later
     * fields stay empty or zero until fetchOrder fills them.
     */
    suspend fun createOrder(product: Product, email: String, device: String): Order {
        val body = JSONObject().put("product", product.productId).put("email", email)
            .put("device", device)
        val resp = request("POST", "/api/orders", body) as JSONObject
        return Order(
            resp.getString("orderId"), resp.getString("token"),
            product.title, product.priceCents,
            product.currency, resp.getString("payUrl"),
            "pending", System.currentTimeMillis(),
            "", "", "", 0L, "", "",
        )
    }

    suspend fun fetchOrder(order: Order): Order {
        // The token is URL-encoded because it goes into the query string.
        val enc = URLEncoder.encode(order.token, "UTF-8")
        val resp =
            request("GET", "/api/orders/${order.orderId}?token=$enc", null) as JSONObject
        // An empty coupon, smsTo or smsText from the server keeps the old value, so those fields
        // can be set but never cleared.
        return order.copy(
            status = resp.getString("status"),
            productTitle = resp.optString("productTitle", order.productTitle),
            coupon = resp.optString("coupon").ifEmpty { order.coupon },
            smsTo = resp.optString("smsTo").ifEmpty { order.smsTo },
            smsText = resp.optString("smsText").ifEmpty { order.smsText },
        )
    }

    /**
     * The response is ignored; only a failure, raised as ApiException, reaches the caller.
     */
    suspend fun activateOrder(order: Order, status: String, reply: String) {
        val body = JSONObject().put("token", order.token).put("status", status).put("reply", reply)
        request("POST", "/api/orders/${order.orderId}/activation", body)
    }

    fun createViewModel(modelClass: Class<*>): ViewModel {
        val kotlinClass = modelClass.kotlin
        val name = kotlinClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key uses the same prefix as ViewModelProvider's default key, so the same class maps
        // to the same stored instance.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name
        return (wrapped as ViewModelLookup).getViewModel(kotlinClass, key)
    }

    /**
     * Works only on an instance built from an InputContentInfo through the single-object
     * constructor.
     */
    fun requestPermission2() {
        (wrapped as InputContentInfo).requestPermission()
    }
}
