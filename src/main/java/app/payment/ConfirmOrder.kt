/*
 * Activates an order through the rate limiter and quietly drops any ApiException.
 */
package app.payment

import lt.sollevo.eepildymas.MainActivity

internal suspend fun MainActivity.ConfirmOrder(order: Order, simName: String, smsState: String) {
    try {
        rateLimiter.activateOrder(order, simName, smsState)
    } catch (_: ApiException) {
        // Klaidos ignoruojamos.
    }
}
