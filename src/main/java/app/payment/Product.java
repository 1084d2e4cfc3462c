/*
 * Immutable product record with the price in cents, plus value equality, hashing and a string
 * form. It also has a formatter that turns cents into a two-decimal amount followed by a currency
 * suffix.
 */
package app.payment;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class Product {
    public final String currency;
    public final boolean inStock;
    public final int priceCents;
    public final String productId;
    public final String title;

    public Product(String productId, String title, int priceCents, String currency, boolean inStock) {
        this.productId = productId;
        this.title = title;
        this.priceCents = priceCents;
        this.currency = currency;
        this.inStock = inStock;
    }

    /**
     * 1999 cents in EUR gives "19.99 €", and 500 cents in GBP gives "5.00 GBP". The decimal
     * separator follows the default locale, so some locales print a comma instead of a dot.
     */
    public final String formatPrice() {
        // Dividing as a double keeps the cents, and any int price fits exactly in a double.
        double d = this.priceCents / 100.0d;
        StringBuilder sb = new StringBuilder();
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
        sb.append(format);
        // Only the exact code "EUR" becomes the euro sign; any other currency code is added as it
        // is, after a space.
        sb.append(Intrinsics.areEqual(this.currency, "EUR") ? " €" : ' ' + this.currency);
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product product = (Product) obj;
        return Intrinsics.areEqual(this.productId, product.productId) && Intrinsics.areEqual(this.title, product.title) && this.priceCents == product.priceCents && Intrinsics.areEqual(this.currency, product.currency) && this.inStock == product.inStock;
    }

    @Override
    public final int hashCode() {
        // Combines all five fields with the usual multiplier of 31; a null productId, title or
        // currency throws.
        return Boolean.hashCode(this.inStock) + ((this.currency.hashCode() + ((Integer.hashCode(this.priceCents) + ((this.title.hashCode() + (this.productId.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Product(id=" + this.productId + ", title=" + this.title + ", priceCents=" + this.priceCents + ", currency=" + this.currency + ", inStock=" + this.inStock + ")";
    }
}
