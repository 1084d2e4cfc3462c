package app.payment

/** Named-argument copy of an order for Kotlin callers; ackText is the operator's reply ([Order.reply]). */
fun Order.copy(
    productTitle: String = this.productTitle, status: String = this.status, coupon: String = this.coupon,
    smsTo: String = this.smsTo, smsText: String = this.smsText, sentAt: Long = this.sentAt,
    activation: String = this.activation, ackText: String = this.reply,
): Order = Order.copy(this, productTitle, status, coupon, smsTo, smsText, sentAt, activation, ackText, 0)
