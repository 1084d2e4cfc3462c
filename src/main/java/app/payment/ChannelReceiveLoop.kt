/*
 * Suspends until the waiter's channel delivers one value, then returns it.
 */
package app.payment

import app.data.EeReplyWaiter

internal suspend fun ChannelReceiveLoop(holder: EeReplyWaiter): Any? = holder.channel.receive()
