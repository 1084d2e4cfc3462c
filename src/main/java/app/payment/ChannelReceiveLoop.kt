package app.payment

import app.emoji.ChannelHolder

/**
 * Suspends until one element arrives on holder.channel, then returns it.
 */
internal suspend fun ChannelReceiveLoop(holder: ChannelHolder): Any? = holder.channel.receive()
