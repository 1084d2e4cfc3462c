package app.payment

/** A failed shop call (no connection, an HTTP error or a bad answer); the message is shown to the buyer. */
class ApiException(message: String, cause: Throwable? = null) : Exception(message, cause)
