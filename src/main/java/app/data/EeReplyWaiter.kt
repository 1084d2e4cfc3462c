/*
 * Turns incoming SMS from one sender into a queue of texts. The receiver registered in init checks
 * every SMS broadcast and puts matching texts into channel. await then waits on ChannelReceiveLoop
 * for up to ms milliseconds. A reply that arrives before await is called stays in the unlimited
 * channel, so it is not lost.
 */
package app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import androidx.core.content.ContextCompat
import app.payment.ChannelReceiveLoop
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull

/** Listens, from its creation until close(), for SMS received from smsTo (the operator's reply). */
class EeReplyWaiter(sim: SimManager, private val smsTo: String) {
    /**
     * UNLIMITED lets trySend from onReceive always succeed while the channel is open, however many
     * replies arrive before await.
     */
    val channel = Channel<String>(Channel.UNLIMITED)
    private val context = sim.appContext

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
            // Only the first part's sender is compared, and it must equal smsTo exactly; a number
            // written in another format does not match.
            if (parts.firstOrNull()?.originatingAddress != smsTo) return
            // A long SMS arrives as several parts, so the bodies are joined into one text; a
            // missing body counts as empty.
            channel.trySend(parts.joinToString("") { it.messageBody ?: "" })
        }
    }

    init {
        ContextCompat.registerReceiver(context, receiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
            ContextCompat.RECEIVER_EXPORTED)
    }

    /** The first reply's text, or null when none came within ms. */
    suspend fun await(ms: Long): String? = withTimeoutOrNull(ms) { ChannelReceiveLoop(this@EeReplyWaiter) } as String?

    fun close() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
        // registered, so a second close still goes on to close the channel.
        try {
            context.unregisterReceiver(receiver)
        } catch (_: IllegalArgumentException) {
        }
        channel.close()
    }
}
