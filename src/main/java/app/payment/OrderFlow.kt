/*
 * Sends the coupon SMS for an order from the given SIM.
 */
package app.payment

import lt.sollevo.eepildymas.MainActivity

internal suspend fun OrderFlow(activity: MainActivity, order: Order, sim: SimInfo) {
    activity.sendCouponSms(order, sim)
}
