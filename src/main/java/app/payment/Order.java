/*
 * Immutable record of one purchase: payment data (id, token, product, amount, currency, pay URL,
 * status, creation time) plus the coupon, SMS recipient and text, send time, activation and reply.
 * Updates go through copy, which builds a new Order instead of changing this one. Value equality
 * and hashing cover all fourteen fields, and canSendSms gates SMS sending on a paid status with a
 * non-empty coupon.
 */
package app.payment;

import kotlin.jvm.internal.Intrinsics;

public final class Order {
    public final int amountCents;
    public final String orderId;
    public final String productTitle;
    public final String status;
    public final String token;
    public final String activation;
    public final String payUrl;
    public final long createdAt;
    public final String coupon;
    public final String smsTo;
    public final String smsText;
    public final long sentAt;
    public final String currency;
    public final String reply;

    /**
     * Only coupon, smsTo, smsText, activation and reply are null-checked here; a null in any of
     * them throws before a field is set.
     */
    public Order(String id, String token, String productTitle, int amountCents, String currency, String payUrl, String status, long createdAt, String coupon, String smsTo, String smsText, long sentAt, String activation, String reply) {
        Intrinsics.checkNotNullParameter(coupon, "coupon");
        Intrinsics.checkNotNullParameter(smsTo, "smsTo");
        Intrinsics.checkNotNullParameter(smsText, "smsText");
        Intrinsics.checkNotNullParameter(activation, "activation");
        Intrinsics.checkNotNullParameter(reply, "reply");
        this.orderId = id;
        this.token = token;
        this.productTitle = productTitle;
        this.amountCents = amountCents;
        this.currency = currency;
        this.payUrl = payUrl;
        this.status = status;
        this.createdAt = createdAt;
        this.coupon = coupon;
        this.smsTo = smsTo;
        this.smsText = smsText;
        this.sentAt = sentAt;
        this.activation = activation;
        this.reply = reply;
    }

    // each set bit in mask keeps the order's current value instead of the given one
    public static Order copy(Order order, String newProductTitle, String newStatus, String newCoupon, String newSmsTo, String newSmsText, long newSentAt, String newActivation, String newReply, int mask) {
        // Mask bits: 4 productTitle, 64 status, 256 coupon, 512 smsTo, 1024 smsText, 2048 sentAt,
        // 4096 activation, 8192 reply; id, token, amountCents, currency, payUrl and createdAt are
        // always taken from order. Example: mask 68 (4 + 64) keeps title and status and takes
        // every other new value.
        String id = order.orderId;
        String token = order.token;
        String productTitle = (mask & 4) != 0 ? order.productTitle : newProductTitle;
        int amountCents = order.amountCents;
        String currency = order.currency;
        String payUrl = order.payUrl;
        String status = (mask & 64) != 0 ? order.status : newStatus;
        long createdAt = order.createdAt;
        String coupon = (mask & 256) != 0 ? order.coupon : newCoupon;
        String smsTo = (mask & 512) != 0 ? order.smsTo : newSmsTo;
        String smsText = (mask & 1024) != 0 ? order.smsText : newSmsText;
        long sentAt = (mask & 2048) != 0 ? order.sentAt : newSentAt;
        String activation = (mask & 4096) != 0 ? order.activation : newActivation;
        String reply = (mask & 8192) != 0 ? order.reply : newReply;
        order.getClass();
        // The checks run on the merged values, so a null new argument whose mask bit is clear
        // throws here before any Order is built, while a null one whose bit is set is ignored.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(productTitle, "productTitle");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(payUrl, "payUrl");
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(coupon, "coupon");
        Intrinsics.checkNotNullParameter(smsTo, "smsTo");
        Intrinsics.checkNotNullParameter(smsText, "smsText");
        Intrinsics.checkNotNullParameter(activation, "activation");
        Intrinsics.checkNotNullParameter(reply, "reply");
        return new Order(id, token, productTitle, amountCents, currency, payUrl, status, createdAt, coupon, smsTo, smsText, sentAt, activation, reply);
    }

    public final boolean canSendSms() {
        // True only for the exact, case-sensitive status "paid" together with a coupon of at least
        // one character; any other status returns false even if a coupon is present.
        return Intrinsics.areEqual(this.status, "paid") && this.coupon.length() > 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Order)) {
            return false;
        }
        Order order = (Order) obj;
        // Compares all fourteen fields, so two versions of the same order that differ only in
        // sentAt or reply are not equal.
        return Intrinsics.areEqual(this.orderId, order.orderId) && Intrinsics.areEqual(this.token, order.token) && Intrinsics.areEqual(this.productTitle, order.productTitle) && this.amountCents == order.amountCents && Intrinsics.areEqual(this.currency, order.currency) && Intrinsics.areEqual(this.payUrl, order.payUrl) && Intrinsics.areEqual(this.status, order.status) && this.createdAt == order.createdAt && Intrinsics.areEqual(this.coupon, order.coupon) && Intrinsics.areEqual(this.smsTo, order.smsTo) && Intrinsics.areEqual(this.smsText, order.smsText) && this.sentAt == order.sentAt && Intrinsics.areEqual(this.activation, order.activation) && Intrinsics.areEqual(this.reply, order.reply);
    }

    @Override
    public final int hashCode() {
        // Folds the same fields in the same order as equals with a multiplier of 31, so equal
        // Orders hash alike; int overflow just wraps. Every string field is dereferenced, so a
        // null in any of them throws here.
        int hash = this.orderId.hashCode() * 31;
        hash = (this.token.hashCode() + hash) * 31;
        hash = (this.productTitle.hashCode() + hash) * 31;
        hash = (Integer.hashCode(this.amountCents) + hash) * 31;
        hash = (this.currency.hashCode() + hash) * 31;
        hash = (this.payUrl.hashCode() + hash) * 31;
        hash = (this.status.hashCode() + hash) * 31;
        hash = (Long.hashCode(this.createdAt) + hash) * 31;
        hash = (this.coupon.hashCode() + hash) * 31;
        hash = (this.smsTo.hashCode() + hash) * 31;
        hash = (this.smsText.hashCode() + hash) * 31;
        hash = (Long.hashCode(this.sentAt) + hash) * 31;
        hash = (this.activation.hashCode() + hash) * 31;
        return this.reply.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // Note the label "id=" stands for the orderId field.
        StringBuilder sb = new StringBuilder("Order(id=");
        sb.append(this.orderId);
        sb.append(", token=");
        sb.append(this.token);
        sb.append(", productTitle=");
        sb.append(this.productTitle);
        sb.append(", amountCents=");
        sb.append(this.amountCents);
        sb.append(", currency=");
        sb.append(this.currency);
        sb.append(", payUrl=");
        sb.append(this.payUrl);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", coupon=");
        sb.append(this.coupon);
        sb.append(", smsTo=");
        sb.append(this.smsTo);
        sb.append(", smsText=");
        sb.append(this.smsText);
        sb.append(", sentAt=");
        sb.append(this.sentAt);
        sb.append(", activation=");
        sb.append(this.activation);
        sb.append(", reply=");
        sb.append(this.reply);
        sb.append(")");
        return sb.toString();
    }
}
