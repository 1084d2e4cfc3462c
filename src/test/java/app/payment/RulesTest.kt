/*
 * Unit tests for the payment rules. They cover classifying operator replies into codes 0, 1 and 2,
 * and recognising a SIM. They also cover ordering orders and SIMs, formatting prices, and
 * rewriting an order that was cut off while sending.
 */
package app.payment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun operatorReplyClassification() {
        // As these cases use them: 2 for a failure text, 1 for a success text in either language,
        // and 0 for any other message.
        assertEquals(2, SmsResultClassifier.classify("Sorry, your top up of £10 could not be added"))
        assertEquals(1, SmsResultClassifier.classify("THANK YOU FOR TOPPING UP"))
        assertEquals(1, SmsResultClassifier.classify("£10 pridėta"))
        assertEquals(0, SmsResultClassifier.classify("Welcome to EE"))
    }

    @Test
    fun eeSimRecognition() {
        // When MCC and MNC are given they decide the match, even against a matching name. When
        // they are empty, the carrier name decides, with spaces trimmed and case ignored.
        assertTrue(SimInfo(1, 0, "Any", "234", "86").isEeSim)
        assertFalse(SimInfo(1, 0, "EE", "234", "15").isEeSim)
        assertTrue(SimInfo(1, 0, " ee ", "", "").isEeSim)
        assertFalse(SimInfo(1, 0, "EE", "246", "30").isEeSim)
    }

    @Test
    fun sortingAndPricesAndInterruptedSends() {
        fun order(createdAt: Long, activation: String) =
            Order("A$createdAt", "t", "EE", 1999, "GBP", "u", "paid", createdAt, "c", "150", "c", 7L, activation, "r")
        // SortComparator(0) puts the newest createdAt first: 2, 3, 1 becomes 3, 2, 1.
        assertEquals(listOf(3L, 2L, 1L), listOf(order(2, ""), order(3, ""), order(1, "")).sortedWith(SortComparator(0)).map { it.createdAt })
        val sims = listOf(SimInfo(5, 1, "b", "", ""), SimInfo(9, 0, "a", "", "")).sortedWith(SortComparator(1))
        assertEquals(listOf(9, 5), sims.map { it.subId })
        // formatPrice divides cents by 100 with two decimals: 1999 GBP becomes 19.99 followed by
        // the code, and 50 EUR becomes 0.50 followed by the € sign.
        assertEquals("19.99 GBP", Product("p", "EE", 1999, "GBP", true).formatPrice())
        assertEquals("0.50 €", Product("p", "EE", 50, "EUR", true).formatPrice())
        // Only activation "sending" is rewritten: it becomes "unknown" with an explanatory reply,
        // and sentAt stays 7. Any other order is returned as the same instance.
        val cut = SendErrorMapper().apply(order(1, "sending")) as Order
        assertEquals(listOf("unknown", "Siuntimas nutrūko – patikrinkite, ar atėjo EE žinutė", "7"), listOf(cut.activation, cut.reply, "${cut.sentAt}"))
        order(1, "sent").let { assertSame(it, SendErrorMapper().apply(it)) }
    }
}
