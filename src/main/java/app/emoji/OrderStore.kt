/*
 * Keeps all orders as one JSON array string under the key "orders". The list is read once, at
 * construction, and each stored order passes through SendErrorMapper. saveOrder changes the
 * in-memory list and then rewrites the whole array. Reads are served from memory, so another
 * OrderStore built earlier does not see later saves until it is created again.
 */
package app.emoji

import android.content.Context
import app.payment.Order
import app.payment.SendErrorMapper
import org.json.JSONArray
import org.json.JSONObject

/** Every order of this device, kept in SharedPreferences so that orders survive a restart. */
class OrderStore(context: Context) {
    private val prefs = context.getSharedPreferences("orders", Context.MODE_PRIVATE)

    // An order cut off while "sending" comes back "unknown" (SendErrorMapper).
    private val list: MutableList<Order> = JSONArray(prefs.getString("orders", "[]")).let { arr ->
        (0 until arr.length()).map { SendErrorMapper().apply(fromJson(arr.getJSONObject(it))) as Order }.toMutableList()
    }

    /**
     * Returns a snapshot copy, so callers cannot change the stored list through it.
     */
    val orders: List<Order> get() = list.toList()

    /**
     * Returns the first order with this id, or null when there is none.
     */
    fun findOrder(id: String): Order? = list.firstOrNull { it.orderId == id }

    /** Replaces the order with the same orderId, or adds it. */
    fun saveOrder(order: Order) {
        val index = list.indexOfFirst { it.orderId == order.orderId }
        if (index >= 0) list[index] = order else list.add(order)
        // The list is already updated in memory, so reads in this instance see the change at once;
        // apply only schedules the write to disk.
        prefs.edit().putString("orders", JSONArray(list.map(::toJson)).toString()).apply()
    }

    private fun toJson(o: Order) = JSONObject().put("orderId", o.orderId).put("token", o.token)
        .put("productTitle", o.productTitle).put("amountCents", o.amountCents).put("currency", o.currency)
        .put("payUrl", o.payUrl).put("status", o.status).put("createdAt", o.createdAt).put("coupon", o.coupon)
        .put("smsTo", o.smsTo).put("smsText", o.smsText).put("sentAt", o.sentAt)
        .put("activation", o.activation).put("reply", o.reply)

    /**
     * Every field is read as required, so a stored object that lacks one makes construction of the
     * store throw.
     */
    private fun fromJson(j: JSONObject) = Order(
        j.getString("orderId"), j.getString("token"), j.getString("productTitle"), j.getInt("amountCents"),
        j.getString("currency"), j.getString("payUrl"), j.getString("status"), j.getLong("createdAt"),
        j.getString("coupon"), j.getString("smsTo"), j.getString("smsText"), j.getLong("sentAt"),
        j.getString("activation"), j.getString("reply"),
    )
}
