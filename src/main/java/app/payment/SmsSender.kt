/*
 * Sends one text SMS from a given subscription and suspends until a result arrives. The receiver
 * is registered for the action and handed the continuation, and the message is then sent with a
 * PendingIntent for that action. If sending throws, the receiver is unregistered and the caller
 * resumes with the error text.
 */
package app.payment

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import androidx.core.content.ContextCompat
import app.data.SimManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** SMS išsiuntimas nurodytoje kortelėje (SIM). Klaidos atveju grąžina klaidos tekstą. */
internal class SmsSender(
    private val host: SimManager,
    private val action: String,
    private val subscriptionId: Int,
    private val address: String,
    private val text: String,
) {
    suspend fun send(): Any? = suspendCancellableCoroutine { cont ->
        val ctx: Context = host.appContext
        val receiver = SmsSentReceiver(host, cont)
        // Registered before sending so the sent broadcast is not missed, and not exported to other
        // apps.
        ContextCompat.registerReceiver(ctx, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        // When the caller cancels, the receiver is removed; an error from an already removed
        // receiver is swallowed.
        cont.invokeOnCancellation {
            try {
                host.appContext.unregisterReceiver(receiver)
            } catch (_: Exception) {
            }
        }
        try {
            // The request code is the low 24 bits of the clock; 0x1234ABCDEF gives 0xABCDEF.
            val pi = PendingIntent.getBroadcast(
                ctx,
                (System.currentTimeMillis() and 0xFFFFFFL).toInt(),
                Intent(action).setPackage(ctx.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // From Android 12 the per-SIM manager comes from the system service; older versions
            // use the deprecated static getter.
            val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ctx.getSystemService(SmsManager::class.java).createForSubscriptionId(subscriptionId)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
            }
            // pi is the sent intent; no delivery intent is asked for.
            smsManager.sendTextMessage(address, null, text, pi, null)
        } catch (e: Exception) {
            try {
                ctx.unregisterReceiver(receiver)
            } catch (_: Exception) {
            }
            // The isActive check avoids resuming a continuation that was cancelled or already
            // resumed. The result is the message, or toString() when the message is null.
            if (cont.isActive) cont.resume(e.message ?: e.toString())
        }
    }
}
