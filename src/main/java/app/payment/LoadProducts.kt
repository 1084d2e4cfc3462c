/*
 * Fetches the products and support text through the rate limiter, then renders them.
 */
package app.payment

import lt.sollevo.eepildymas.MainActivity

/** Prekių sąrašo įkėlimas ir atnaujinimas ekrane. */
internal suspend fun MainActivity.LoadProducts() {
    try {
        val result = rateLimiter.fetchProducts()
        products = result.products
        supportPhone = result.supportText
        renderProducts()
    } catch (e: ApiException) {
        // The error shows only when no earlier list exists, so a stale list stays on screen.
        if (products.isEmpty()) {
            tvProductsState.text = "⚠ ${e.message}"
        }
    }
}
