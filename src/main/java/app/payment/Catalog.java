/*
 * Value holder for a product list and a support text, with equality, hash and string form based on
 * both fields.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Catalog {
    public final List<Product> products;
    public final String supportText;

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through
     * products.
     */
    public Catalog(ArrayList products, String supportText) {
        this.products = products;
        this.supportText = supportText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Catalog)) {
            return false;
        }
        Catalog other = (Catalog) obj;
        return Intrinsics.areEqual(this.products, other.products) && Intrinsics.areEqual(this.supportText, other.supportText);
    }

    @Override
    public final int hashCode() {
        // The hash is supportText's hash plus 31 times the list's hash; a null in either field
        // throws here.
        return this.supportText.hashCode() + (this.products.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Catalog(products=" + this.products + ", support=" + this.supportText + ")";
    }
}
