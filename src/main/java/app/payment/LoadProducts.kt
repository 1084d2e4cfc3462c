package app.payment

import lt.sollevo.eepildymas.MainActivity

/** Prekių sąrašo įkėlimas ir atnaujinimas ekrane. */
internal suspend fun MainActivity.LoadProducts() {
    try {
        val result = rateLimiter.fetchProducts()
        products = result.products
        supportPhone = result.supportPhone
        MainActivity.refreshProducts(this@MainActivity)
    } catch (e: ShopDelegate) {
        // Errors are shown only when no earlier product list exists.
        if (products.isEmpty()) {
            tvProductsState.text = "⚠ ${e.message}"
        }
    }
}
