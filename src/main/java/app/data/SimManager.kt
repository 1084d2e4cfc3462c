/*
 * Reads the device's active SIM subscriptions into SimInfo values, and sends an SMS from a chosen
 * subscription through SmsSender. getSubscriptions returns an empty list both when the permission
 * is missing and when no SubscriptionManager is available. Callers therefore see the same result
 * as a phone with no SIM.
 */
package app.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import app.payment.SimInfo
import app.payment.SmsSender
import app.payment.SortComparator

/** The phone's SIM cards: the active subscriptions, and sending an SMS from one of them. */
class SimManager(context: Context) {
    @JvmField
    val appContext: Context = context.applicationContext

    /** Active subscriptions by slot; empty without the phone-state permission. */
    fun getSubscriptions(): List<SimInfo> {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return emptyList()
        val manager = appContext.getSystemService(SubscriptionManager::class.java) ?: return emptyList()
        // Carrier name, MCC and MNC may be null and become empty strings. SortComparator(1) orders
        // by slot, as RulesTest shows: slot 0 comes before slot 1.
        return manager.activeSubscriptionInfoList.orEmpty().map {
            SimInfo(it.subscriptionId, it.simSlotIndex, it.carrierName?.toString() ?: "", it.mccString ?: "", it.mncString ?: "")
        }.sortedWith(SortComparator(1))
    }

    /** Null when the radio reports the SMS sent, else the error text. */
    suspend fun sendSms(to: String, text: String, subId: Int): String? =
        SmsSender(this, appContext.packageName + ".SMS_SENT", subId, to, text).send() as String?
}
