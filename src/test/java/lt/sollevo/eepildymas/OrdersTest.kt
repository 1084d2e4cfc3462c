/*
 * Robolectric tests of the order history in MainActivity, with orders written straight through
 * OrderStore before launch. They cover the restart path through SendErrorMapper, the history limit
 * and row text, and which order becomes active. They also cover the size and order of the log.
 * Every launch uses an address where no shop answers, so only stored data is shown.
 */
package lt.sollevo.eepildymas

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.emoji.OrderStore
import app.payment.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val now = System.currentTimeMillis()
    private val day = 24 * 60 * 60 * 1000L

    /**
     * A paid order gets a coupon and others get an empty one. age is subtracted from now, so a
     * larger age gives an older createdAt.
     */
    private fun order(id: String, age: Long, status: String = "paid", activation: String = "", currency: String = "EUR") =
        Order(id, "t", "EE £10", 1250, currency, "u", status, now - age, if (status == "paid") "1234567890123456" else "",
            "150", "1234567890123456", 0L, activation, "")

    /**
     * A new OrderStore is made per call; an activity launched afterwards builds its own store,
     * which loads these saves from preferences.
     */
    private fun save(vararg orders: Order) = OrderStore(RuntimeEnvironment.getApplication()).run { orders.forEach(::saveOrder) }
    private fun rows(a: MainActivity) = a.findViewById<LinearLayout>(R.id.historyBox).let { box -> (0 until box.childCount).map { box.getChildAt(it) as TextView } }
    private fun title(a: MainActivity) = a.findViewById<TextView>(R.id.tvOrderTitle).text.toString()

    @Test
    fun ordersSurviveRestartAndAnInterruptedSendBecomesUnknown() {
        // The first activity's store saves an order that was cut off while sending. The second
        // launch reads it back already mapped, so the rewrite happens on load.
        launch("http://127.0.0.1:9").store.saveOrder(order("A1", 1000, activation = "sending"))
        val restarted = launch("http://127.0.0.1:9").store.findOrder("A1")!!
        assertEquals("unknown" to "Siuntimas nutrūko – patikrinkite, ar atėjo EE žinutė", restarted.activation to restarted.reply)
    }

    @Test
    fun historyListsThirtyNewestWithDetails() {
        assertEquals("Pirkinių dar nėra.", rows(launch("http://127.0.0.1:9")).single().text)
        // 31 expired orders aged 1 to 31 minutes are saved, plus one new paid GBP order. Only 30
        // rows show, newest first: B leads, and the two oldest, A30 and A31, are left out.
        save(*(1..31).map { order("A$it", it * 60_000L, status = "expired") }.toTypedArray(), order("B", 0, currency = "GBP"))
        val rows = rows(launch("http://127.0.0.1:9"))
        assertEquals(30, rows.size)
        // Prices show the code for GBP and the € sign for EUR, and a paid order's coupon appears
        // in groups of four.
        assertTrue(rows[0].text.endsWith("  EE £10  12.50 GBP\n   apmokėta, neišsiųsta\n   Kodas: 1234 5678 9012 3456"))
        assertTrue(rows[1].text.endsWith("  EE £10  12.50 €\n   neapmokėta"))
    }

    @Test
    fun pendingOrderIsActiveElseNewestUnfinishedOfTheWeek() {
        // OLD is older than a week and DONE is finished; WAIT, two days old and the newest of the
        // remaining orders, is expected to be the active one.
        save(order("OLD", 8 * day, status = "pending"), order("DONE", 0, activation = "ok"),
            order("WAIT", 2 * day, status = "paid_no_stock"), order("PAY", 3 * day, status = "pending"))
        val activity = launch("http://127.0.0.1:9")
        assertTrue(title(activity).startsWith("Užsakymas WAIT · EE £10 · 12.50 €"))
        // Clicking a history row makes that order active and shows orderBox; a long press opens
        // its details dialog.
        rows(activity).first { it.text.contains("papildyta") }.performClick()
        assertTrue(title(activity).startsWith("Užsakymas DONE"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.orderBox).visibility)
        rows(activity)[0].performLongClick()
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("Kas pirkta: EE £10\nKaina: 12.50 €"))
    }

    @Test
    fun logShowsNewestFirstAndKeepsThirty() {
        val activity = launch("http://127.0.0.1:9")
        (1..40).forEach { activity.logMsg("line $it") }
        val lines = activity.findViewById<TextView>(R.id.tvLog).text.lines()
        assertEquals(30, lines.size)
        assertTrue(lines.first().endsWith("line 40") && lines.last().endsWith("line 11"))
    }
}
