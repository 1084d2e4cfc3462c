/*
 * The app's single screen: it lists top-up products, keeps orders in OrderStore, polls the shop
 * for each order's status, and, once an order is paid and carries a coupon, sends the coupon by
 * SMS from a chosen SIM and waits for the operator's reply. Order data moves from
 * ShopClient.fetchOrder through refreshOrder into the store, and renderPending redraws the order
 * card and history from the store. activeOrderId pins which order the card shows, and an active
 * paymentJob blocks a second send and greys the button. onCreate must run first, because it
 * assigns prefs, store and sim and binds the views. Polling runs only between onResume and
 * onPause.
 */
package lt.sollevo.eepildymas

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.data.EeReplyWaiter
import app.emoji.OrderStore
import app.data.SimManager
import app.payment.ActivationCodeLambda
import app.payment.ApiBaseLongClickListener
import app.payment.ApiException
import app.payment.ConfirmOrder
import app.payment.copy
import app.payment.DialogClickListener
import app.payment.LoadProducts
import app.payment.Order
import app.payment.OrderFlow
import app.payment.PaymentClickListener
import app.payment.Product
import app.payment.SettingsClickListener
import app.payment.ShowOrderClickListener
import app.payment.SimInfo
import app.payment.SmsResultClassifier
import app.payment.SortComparator
import app.shop.ShopClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    lateinit var store: OrderStore
    private lateinit var sim: SimManager
    lateinit var scroll: ScrollView
    private lateinit var tvSim: TextView
    private lateinit var btnSim: Button
    private lateinit var orderBox: LinearLayout
    private lateinit var tvOrderTitle: TextView
    private lateinit var tvOrderStatus: TextView
    private lateinit var tvCoupon: TextView
    private lateinit var btnActivate: Button
    private lateinit var couponActions: LinearLayout
    private lateinit var btnPayAgain: Button
    private lateinit var btnDone: Button
    private lateinit var tvSupport: TextView
    lateinit var rgProducts: RadioGroup
    lateinit var tvProductsState: TextView
    lateinit var etEmail: EditText
    lateinit var btnPay: Button
    /**
     * Nullable, so logMsg keeps buffering lines even while no view is bound.
     */
    private var logView: TextView? = null
    private lateinit var historyBox: LinearLayout
    /**
     * When set and still present in the store, findPendingOrder returns this order first, whatever
     * its status or age.
     */
    @JvmField var activeOrderId: String? = null
    private var pollJob: Job? = null
    private var paymentJob: Job? = null
    private var pendingDialog: AlertDialog? = null
    @JvmField var isBusy = false
    lateinit var prefs: SharedPreferences
    /**
     * The lambda reads prefs only when called, so the client must not be used before onCreate
     * assigns prefs; a stored "apiBase" value replaces the built-in default.
     */
    val rateLimiter = ShopClient(17, { prefs.getString("apiBase", "https://api.topup-server.example") })

    @JvmField var products: List<Product> = emptyList()
    var supportPhone: String = ""

    // Ekrane rodomas žurnalas, kad vartotojas matytų, kas vyksta.
    private val logLines = ArrayDeque<String>()
    private val timeFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val longFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity reaches STARTED; a permission missing from the result map counts as denied,
     * since only an explicit true passes.
     */
    @JvmField val requestPerms = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val missing = REQUIRED_PERMISSIONS.filter { result[it] != true }
        if (missing.isEmpty()) {
            logMsg("Leidimai suteikti; SIM korteles atpažinsime automatiškai.")
        } else {
            logMsg("Trūksta leidimų: ${missing.joinToString()}")
            AlertDialog.Builder(this)
                .setTitle("Reikia leidimų")
                .setMessage("SIM korteles atpažinti pavyksta Android telefonuose, o kodą siųsti \u2013 tik su SMS leidimu. " +
                    "Be abiejų galite tik įsigyti papildymą.")
                .setPositiveButton("Atverti nustatymus") { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:$packageName")))
                }
                .setNegativeButton("Vėliau", null)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Assigned before any other use, because the ShopClient lambda, the email field and the
        // product selection all read these preferences.
        prefs = getSharedPreferences("settings", MODE_PRIVATE)
        store = OrderStore(this)
        sim = SimManager(this)

        scroll = findViewById(R.id.scroll)
        tvSim = findViewById(R.id.tvSim)
        btnSim = findViewById(R.id.btnSim)
        orderBox = findViewById(R.id.orderBox)
        tvOrderTitle = findViewById(R.id.tvOrderTitle)
        tvOrderStatus = findViewById(R.id.tvOrderStatus)
        tvCoupon = findViewById(R.id.tvCoupon)
        btnActivate = findViewById(R.id.btnActivate)
        couponActions = findViewById(R.id.couponActions)
        btnPayAgain = findViewById(R.id.btnPayAgain)
        btnDone = findViewById(R.id.btnDone)
        tvSupport = findViewById(R.id.tvSupport)
        rgProducts = findViewById(R.id.rgProducts)
        tvProductsState = findViewById(R.id.tvProductsState)
        etEmail = findViewById(R.id.etEmail)
        btnPay = findViewById(R.id.btnPay)
        logView = findViewById(R.id.tvLog)
        historyBox = findViewById(R.id.historyBox)

        // Restores the trimmed email that onPause saved.
        etEmail.setText(prefs.getString("email", ""))
        findViewById<TextView>(R.id.tvLogo).setOnLongClickListener(ApiBaseLongClickListener(this))

        btnSim.setOnClickListener { onSimPickerClicked() }
        btnPay.setOnClickListener(PaymentClickListener(this, 1))
        btnActivate.setOnClickListener { onActivateClicked() }
        btnPayAgain.setOnClickListener(PaymentClickListener(this, 3))
        tvCoupon.setOnClickListener(PaymentClickListener(this, 5))
        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            // A manual refresh does nothing when no order is pending.
            val order = findPendingOrder() ?: return@setOnClickListener
            lifecycleScope.launch { refreshOrder(order) }
        }
        findViewById<Button>(R.id.btnOpenSms).setOnClickListener(PaymentClickListener(this, 4))
        btnDone.setOnClickListener(PaymentClickListener(this, 6))

        logMsg("Pasirinkite papildymą ir spauskite „Mokėti per banką“.")
        // Runs before renderPending, so an order opened through a return link is the one the card
        // shows.
        handleIntent(intent)
        renderPending()
        // Asks for permissions on every creation until all three are granted.
        if (!hasSmsPermissions()) requestPerms.launch(REQUIRED_PERMISSIONS)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        refreshSimState()
        loadProducts()
        // Kas kelias sekundes atnaujina laukiamo užsakymo būseną.
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            while (isActive) {
                findPendingOrder()?.let { refreshOrder(it) }
                delay(8_000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pollJob?.cancel()
        // The email is saved on every pause, so it survives even if the pay button was never
        // pressed.
        prefs.edit().putString("email", etEmail.text.toString().trim()).apply()
    }

    // ─── Grįžimas iš mokėjimo ─────────────────────────────────────────────

    private fun handleIntent(intent: Intent?) {
        // Only links with the app's own scheme count; the order id is the first path segment after
        // the host, and links with no segment are ignored.
        val uri = intent?.data ?: return
        if (uri.scheme != "eepildymas") return
        val orderId = uri.pathSegments.let { segs ->
            if (segs.isNotEmpty()) segs[0] else null
        } ?: return
        // Unknown order ids are dropped, so a link cannot pin an order that this device never
        // created.
        if (store.findOrder(orderId) == null) return
        activeOrderId = orderId
        logMsg("↩ Grįžta iš apmokėjimo – tikrinama…")
        renderPending()
    }

    // ─── Užsakymo būsenos atnaujinimas ─────────────────────────────────────

    suspend fun refreshOrder(order: Order) {
        // Shop errors of type ApiException skip this round silently and the next poll retries; any
        // other exception reaches the caller.
        val remote = try {
            rateLimiter.fetchOrder(order)
        } catch (e: ApiException) {
            return
        }
        // The stored copy is preferred over the argument because it may hold newer send state
        // saved since the caller read it; the argument is used only if the store no longer has the
        // order.
        val current = store.findOrder(order.orderId) ?: order
        val refreshed = current.copy(
            productTitle = remote.productTitle,
            status = remote.status,
            coupon = remote.coupon,
            smsTo = remote.smsTo,
            smsText = remote.smsText,
        )
        // Išduotas kitas kuponas – ankstesnio siuntimo būsena jam nebegalioja.
        val updated = if (current.coupon.isNotEmpty() && remote.coupon.isNotEmpty() && current.coupon != remote.coupon) {
            refreshed.copy(sentAt = 0L, activation = "", ackText = "").also {
                logMsg("🔁 Gautas naujas kuponas užsakymui ${order.orderId}")
            }
        } else {
            refreshed
        }
        store.saveOrder(updated)
        // justPaid is true only on the transition: for example, a pending order that cannot yet
        // send turns into a sendable one; later polls of the same order give false.
        val justPaid = !current.canSendSms() && updated.canSendSms()
        if (justPaid) {
            activeOrderId = updated.orderId
            logMsg("✅ Mokėjimas gautas, kuponas paruoštas.")
        }
        // Redraws only when something changed, so an idle 8-second poll does not rebuild the
        // history list.
        if (current != updated || justPaid) renderPending()
        // Automatic sending is offered only for a code never sent, and only if a SIM is resolved,
        // permissions are granted, no send is running and no such dialog is already on screen.
        if (justPaid && updated.sentAt == 0L) {
            val sub = findSelectedSim()
            if (sub != null && hasSmsPermissions() &&
                paymentJob?.isActive != true && pendingDialog?.isShowing != true
            ) {
                val dialog = AlertDialog.Builder(this)
                    .setTitle("Kuponas gautas")
                    .setMessage("")
                    .setCancelable(false)
                    .setPositiveButton("Siųsti dabar", null)
                    .setNegativeButton("Atšaukti", null)
                    .create()
                pendingDialog = dialog
                // Declared before the listeners but assigned after show; the buttons can only be
                // pressed later, so the listeners see the running countdown and cancel it.
                var countdown: Job? = null
                dialog.setOnShowListener {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        countdown?.cancel()
                        dialog.dismiss()
                        activate(updated, false)
                    }
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                        countdown?.cancel()
                        dialog.dismiss()
                    }
                }
                dialog.show()
                // The message counts 5, 4, 3, 2, 1 at one-second steps; if neither button was
                // pressed, the dialog closes after about 5 s and the send starts unforced.
                countdown = lifecycleScope.launch {
                    for (left in 5 downTo 1) {
                        dialog.setMessage("Kodas bus išsiųstas iš ${sub.displayName()} po $left s…")
                        delay(1_000)
                    }
                    dialog.dismiss()
                    activate(updated, false)
                }
                // Returns early so the missing-SIM hint below is not logged once sending has been
                // scheduled.
                return
            }
            if (sub == null) {
                logMsg("ℹ EE kortelė nepasirinkta – spauskite PAPILDYTI, kai ją įdėsite.")
            }
        }
    }

    // ─── Papildymų sąrašas ─────────────────────────────────────────────────

    fun loadProducts() {
        // Launched in lifecycleScope, so the load is dropped if the activity is destroyed.
        lifecycleScope.launch {
            LoadProducts()
        }
    }

    fun renderProducts() {
        // The last chosen product id; null means no choice was ever saved.
        val saved = prefs.getString("product", null)
        // Rebuilds every radio button, so repeated loads never duplicate rows.
        rgProducts.removeAllViews()
        products.forEachIndexed { index, product ->
            val button = RadioButton(this)
            button.id = View.generateViewId()
            button.tag = product.productId
            val price = product.formatPrice()
            button.text = "${product.title} – $price" + if (!product.inStock) "  (šiuo metu nėra)" else ""
            button.textSize = 17f
            button.isEnabled = product.inStock
            button.setPadding(8, 16, 8, 16)
            rgProducts.addView(button)
            // Checks the saved product only if it is in stock; with no saved id, the first product
            // is checked only if it is in stock, so an out-of-stock first item leaves nothing
            // checked.
            if (product.inStock && (product.productId == saved || (saved == null && index == 0))) {
                button.isChecked = true
            }
        }
        tvProductsState.text = when {
            products.isEmpty() -> "Šiuo metu papildymų nėra."
            products.none { it.inStock } -> "Šiuo metu kuponai baigėsi – užsukite vėliau."
            else -> ""
        }
        // Hides the state line when the text is empty, which is the case when at least one product
        // is in stock.
        tvProductsState.visibility = if (tvProductsState.text.isEmpty()) View.GONE else View.VISIBLE
    }

    // ─── SIM parinkėjas ───────────────────────────────────────────────────

    fun refreshSimState() {
        // Branches are tried in order: missing permissions, no SIM, a resolved SIM, several
        // operator SIMs, none found.
        val subs = sim.getSubscriptions()
        val selected = findSelectedSim()
        val eeSubs = subs.filter { it.isEeSim() }
        btnSim.visibility = View.VISIBLE

        when {
            !hasSmsPermissions() -> {
                tvSim.text = "⚠ Leiskite programėlei siųsti SMS ir matyti SIM korteles."
                tvSim.setTextColor(Color.parseColor("#E65100"))
                btnSim.text = "Suteikti leidimus"
            }
            subs.isEmpty() -> {
                tvSim.text = "⚠ SIM kortelė nerasta. Įdėkite EE kortelę ir palaukite, kol atsiras ryšys."
                tvSim.setTextColor(Color.parseColor("#E65100"))
                btnSim.visibility = View.GONE
            }
            selected != null -> {
                tvSim.text = "✅ Kuponas bus siunčiamas iš: ${selected.displayName()}" +
                    if (!selected.isEeSim()) "\n⚠ Pasirinkta rankiniu būdu – kortelė neatpažinta kaip EE." else ""
                tvSim.setTextColor(
                    Color.parseColor(if (selected.isEeSim()) "#2E7D32" else "#E65100")
                )
                btnSim.text = "Keisti SIM"
                // The change button appears only when there is another SIM to switch to.
                btnSim.visibility = if (subs.size > 1) View.VISIBLE else View.GONE
            }
            eeSubs.size > 1 -> {
                tvSim.text = "Rastos kelios EE kortelės – pasirinkite, kurią papildyti."
                tvSim.setTextColor(Color.parseColor("#E65100"))
                btnSim.text = "Pasirinkti SIM"
            }
            else -> {
                // Reached only when no operator SIM is found and no stored manual choice matches,
                // so it lists every SIM in the phone.
                tvSim.text = "⚠ EE kortelė nerasta.\nTelefone: ${
                    subs.joinToString(", ") { ActivationCodeLambda.INSTANCE.invoke(it) as String }
                }\nĮdėkite EE kortelę ir palaukite, kol atsiras ryšys."
                tvSim.setTextColor(Color.parseColor("#E65100"))
                btnSim.text = "Pasirinkti SIM rankiniu būdu"
            }
        }
    }

    private fun onSimPickerClicked() {
        // Without permissions the SIM list cannot be read, so the button asks for them first.
        if (!hasSmsPermissions()) {
            requestPerms.launch(REQUIRED_PERMISSIONS)
            return
        }
        showSimPicker()
    }

    fun showSimPicker() {
        val subs = sim.getSubscriptions()
        if (subs.isEmpty()) {
            toast("SIM kortelių nerasta")
            return
        }
        // Operator SIMs are marked so the user can tell them apart in the list.
        val items = subs.map { it.displayName() + if (it.isEeSim()) "  ✅ EE" else "" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Iš kurios kortelės siųsti?")
            .setItems(items, DialogClickListener(subs, this))
            .setNeutralButton("Automatiškai", SettingsClickListener(this, 1))
            .show()
    }

    fun findSelectedSim(): SimInfo? {
        val subs = sim.getSubscriptions()
        // -1 is the default for no manual choice; a stored id for a SIM no longer present simply
        // matches nothing.
        val manualId = prefs.getInt("manualSubId", -1)
        // A manual choice wins even if the card is not recognised as an operator SIM.
        subs.firstOrNull { it.subId == manualId }?.let { return it }
        val eeSubs = subs.filter { it.isEeSim() }
        // Example: two operator SIMs and no manual choice give null, so the caller must ask the
        // user to pick one.
        return if (eeSubs.size == 1) eeSubs.first() else null
    }

    // ─── Kodo aktyvavimas ─────────────────────────────────────────────────

    private fun onActivateClicked() {
        val order = findPendingOrder() ?: return
        activate(order, false)
    }

    fun activate(order: Order, force: Boolean) {
        // A send already running blocks a second one, so the same code is never sent twice at
        // once.
        if (paymentJob?.isActive == true) return
        if (!order.canSendSms()) {
            toast("Užsakymas dar neapmokėtas")
            return
        }
        val sentAt = order.sentAt
        // A code with a send time asks for confirmation first; the confirm button calls back with
        // force = true to skip this check.
        if (sentAt > 0L && !force) {
            AlertDialog.Builder(this)
                .setTitle("Kodas jau buvo išsiųstas")
                .setMessage("Šis kodas išsiųstas ${longFmt.format(Date(sentAt))}.\n\nSiųskite dar kartą tik jei EE žinutės negavote ir balansas nepasikeitė.")
                .setPositiveButton("Siųsti dar kartą") { _, _ -> activate(order, true) }
                .setNegativeButton("Atšaukti", null)
                .show()
            return
        }
        if (!hasSmsPermissions()) {
            requestPerms.launch(REQUIRED_PERMISSIONS)
            return
        }
        val sub = findSelectedSim()
        // With no SIM resolved, the state text is refreshed and the picker opened, so the user can
        // pick a card and press again.
        if (sub == null) {
            refreshSimState()
            toast("Nerasta EE kortelė – pasirinkite SIM")
            showSimPicker()
            return
        }
        activeOrderId = order.orderId
        // activeOrderId is set before the job starts so the card keeps showing this order while it
        // runs.
        val job = lifecycleScope.launch { OrderFlow(this@MainActivity, order, sub) }
        paymentJob = job
        // Redraws when the job ends, whether it completed, failed or was cancelled, so the button
        // leaves its "sending" state.
        job.invokeOnCompletion { renderPending() }
        // Redraws now so the button turns grey while the job is active.
        renderPending()
    }

    suspend fun sendCouponSms(order: Order, sub: SimInfo) {
        // Send time and "sending" state are stored before the SMS goes out, so if the process dies
        // mid-send the order still shows a send time and activate asks before resending.
        var current = order.copy(
            sentAt = System.currentTimeMillis(),
            activation = "sending",
            ackText = "",
        )
        store.saveOrder(current)
        renderPending()

        val subName = sub.displayName()
        val smsTo = order.smsTo
        logMsg("📨 Siunčiama į $smsTo iš $subName…")

        try {
            // The waiter exists before sendSms is called and is closed in the finally block on
            // every path, including the early return on a send error.
            val waiter = EeReplyWaiter(sim, smsTo)
            val reply = try {
                val sendError = sim.sendSms(order.smsTo, order.smsText, sub.subId)
                if (sendError != null) {
                    // SMS neišsiųsta – kodas nepanaudotas, todėl siuntimo laikas nuvalomas.
                    current = current.copy(sentAt = 0L, activation = "send_error", ackText = sendError)
                    store.saveOrder(current)
                    logMsg("❌ SMS neišsiųsta: $sendError")
                    reportResult(current, "unknown", "SMS neišsiųsta: $sendError")
                    return
                }
                // Saved as "sent" before waiting, so a reply timeout or cancellation still leaves
                // the order marked as sent.
                current = current.copy(activation = "sent")
                store.saveOrder(current)
                renderPending()
                logMsg("✅ SMS išsiųsta. Laukiama EE atsakymo…")
                reportResult(current, "sent", "")
                // Waits up to 90 s; a null reply is treated below as no answer.
                waiter.await(90_000L)
            } finally {
                waiter.close()
            }
            // Classification 1 maps to "ok", 2 to "fail", and any other value, or no reply at all,
            // to "unknown"; each outcome is both stored and reported to the shop.
            when (reply?.let { SmsResultClassifier.classify(it) }) {
                1 -> {
                    current = current.copy(activation = "ok", ackText = reply ?: "")
                    logMsg("🎉 EE: $reply")
                    reportResult(current, "ok", reply ?: "")
                }
                2 -> {
                    current = current.copy(activation = "fail", ackText = reply ?: "")
                    logMsg("❌ EE atsakė: $reply")
                    reportResult(current, "fail", reply ?: "")
                }
                else -> {
                    current = current.copy(activation = "unknown", ackText = reply ?: "")
                    logMsg(if (reply == null) "⚠ EE per 90 s neatsakė." else "⚠ EE atsakymas neaiškus: $reply")
                    reportResult(current, "unknown", reply ?: "")
                }
            }
            store.saveOrder(current)
        } catch (e: CancellationException) {
            store.saveOrder(current.copy(
                activation = "unknown",
                ackText = "Siuntimas nutrūko – patikrinkite, ar atėjo EE žinutė",
            ))
            throw e
        } catch (e: Exception) {
            store.saveOrder(current.copy(activation = "unknown", ackText = "Klaida: " + e.message))
            logMsg("❌ Klaida: " + e.message)
        }
    }

    fun reportResult(order: Order, result: String, reply: String) {
        // Runs as its own coroutine in lifecycleScope, so reporting does not delay the send flow,
        // and its outcome is not checked here.
        lifecycleScope.launch {
            ConfirmOrder(order, result, reply)
        }
    }

    // ─── Atvaizdavimas ─────────────────────────────────────────────────────

    fun renderPending() {
        val order = findPendingOrder()
        if (order == null) {
            orderBox.visibility = View.GONE
        } else {
            orderBox.visibility = View.VISIBLE
            // True while the send job runs; it disables the activate button and changes its label.
            val pollingNow = paymentJob?.isActive == true

            tvOrderTitle.text =
                "Užsakymas ${order.orderId} · ${order.productTitle} · ${formatAmount(order)}"

            val actionable = order.canSendSms()
            tvCoupon.visibility = if (actionable) View.VISIBLE else View.GONE
            tvCoupon.text = formatCode(order.coupon)

            // The activate button and coupon actions stay visible until the operator confirms,
            // which allows a resend after a failure.
            btnActivate.visibility = if (actionable && order.activation != "ok") View.VISIBLE else View.GONE
            btnActivate.isEnabled = !pollingNow
            btnActivate.alpha = if (pollingNow) 0.5f else 1f
            btnActivate.text = when {
                pollingNow -> "Siunčiama…"
                order.sentAt > 0L -> "Siųsti dar kartą"
                else -> "PAPILDYTI EE KORTELĘ"
            }

            couponActions.visibility = if (actionable && order.activation != "ok") View.VISIBLE else View.GONE
            // Paying again is offered only while the shop still reports the order as pending.
            btnPayAgain.visibility = if (order.status == "pending") View.VISIBLE else View.GONE
            btnDone.visibility =
                if (actionable && listOf("sent", "unknown", "manual").contains(order.activation)) View.VISIBLE else View.GONE

            val ackText = order.reply
            // Shop status is checked before the local send state; for example, a refunded order
            // shows "refunded" even if its activation is "ok".
            val (statusText, statusColor) = when {
                order.status == "pending" ->
                    "⏳ Laukiama apmokėjimo…\nApmokėjus kuponas atsiras čia automatiškai." to "#1565C0"
                order.status == "expired" -> "Užsakymas neapmokėtas (laikas baigėsi)." to "#666666"
                order.status == "refunded" -> "Pinigai grąžinti." to "#666666"
                order.status == "paid_no_stock" ->
                    "⚠ Mokėjimas gautas, bet kuponai ką tik baigėsi. Kuponą duosime kuo greičiau – jis atsiras čia." to "#E65100"
                order.activation == "sending" -> "📨 Siunčiama SMS…" to "#1565C0"
                order.activation == "sent" -> "⏳ SMS išsiųsta, laukiama EE atsakymo…" to "#1565C0"
                order.activation == "ok" ->
                    "🎉 Papildyta!" + (if (ackText.isNotEmpty()) "\nEE: $ackText" else "") to "#2E7D32"
                order.activation == "fail" -> "❌ EE nepriėmė kodo.\nEE: $ackText" to "#C62828"
                order.activation == "send_error" ->
                    "❌ SMS neišsiųsta: $ackText\nKodas nepanaudotas – galite bandyti dar kartą." to "#C62828"
                order.activation == "manual" ->
                    "Kodas atidarytas žinučių programėlėje. Kai EE patvirtins – spauskite „Papildyta“." to "#1565C0"
                order.activation == "unknown" ->
                    "⚠ EE atsakymo negavome." + (if (ackText.isNotEmpty()) "\n$ackText" else "") +
                        "\nPatikrinkite, ar atėjo žinutė iš EE." to "#E65100"
                else -> "✅ Apmokėta. Spauskite PAPILDYTI – programėlė pati išsiųs kodą į EE." to "#2E7D32"
            }
            tvOrderStatus.text = statusText
            tvOrderStatus.setTextColor(Color.parseColor(statusColor))

            // The support line appears only in states the user cannot resolve alone: paid without
            // stock, rejected, or no reply.
            val showSupport = order.status == "paid_no_stock" ||
                order.activation == "fail" ||
                order.activation == "unknown"
            // supportPhone comes with the product list (LoadProducts), so the support line stays
            // hidden until the shop has answered once.
            tvSupport.visibility = if (showSupport && supportPhone.isNotEmpty()) View.VISIBLE else View.GONE
            tvSupport.text = "Pagalba: $supportPhone (nurodykite užsakymo nr. ${order.orderId})"
        }

        // History is rebuilt on every render, even when the order card is hidden.
        refreshHistory()
    }

    private fun refreshHistory() {
        historyBox.removeAllViews()
        // Shows at most the first 30 orders in SortComparator(0) order.
        val all = store.orders.sortedWith(SortComparator(0)).take(30)
        if (all.isEmpty()) {
            historyBox.addView(TextView(this).apply {
                text = "Pirkinių dar nėra."
                setPadding(8, 12, 8, 12)
            })
            return
        }
        for (order in all) {
            val row = TextView(this).apply {
                val whenStr = longFmt.format(Date(order.createdAt))
                var line = "$whenStr  ${order.productTitle}  ${formatAmount(order)}\n"
                line += "   ${historyStatus(order)}"
                if (order.coupon.isNotEmpty()) line += "\n   Kodas: ${formatCode(order.coupon)}"
                text = line
                textSize = 14f
                setPadding(8, 14, 8, 14)
                setTextIsSelectable(false)
                // A tap goes to ShowOrderClickListener; a long press shows the detail dialog and
                // consumes the event.
                setOnClickListener(ShowOrderClickListener(this@MainActivity, order))
                setOnLongClickListener { showOrderDetails(order); true }
            }
            historyBox.addView(row)
        }
    }

    /**
     * Shop status takes priority over activation, as in renderPending.
     */
    private fun historyStatus(order: Order): String = when {
        order.status == "pending" -> "laukiama apmokėjimo"
        order.status == "expired" -> "neapmokėta"
        order.status == "refunded" -> "grąžinta"
        order.status == "paid_no_stock" -> "apmokėta, laukiama kupono"
        order.activation == "ok" -> "✅ papildyta"
        order.activation == "fail" -> "❌ EE nepriėmė"
        // Activation values other than sent, manual and unknown, such as empty, "sending" or
        // "send_error", are labelled as not sent.
        order.activation != "sent" && order.activation != "manual" && order.activation != "unknown" -> "apmokėta, neišsiųsta"
        else -> "⚠ išsiųsta, nepatvirtinta"
    }

    private fun showOrderDetails(order: Order) {
        AlertDialog.Builder(this)
            .setTitle("Užsakymas ${order.orderId}")
            .setMessage(buildString {
                appendLine("Kas pirkta: ${order.productTitle}")
                appendLine("Kaina: ${formatAmount(order)}")
                appendLine("Data: ${longFmt.format(Date(order.createdAt))}")
                // Strips the symbol prefixes so the dialog shows plain status words.
                appendLine("Būsena: ${historyStatus(order).replace("✅ ", "").replace("❌ ", "").replace("⚠ ", "")}")
                if (order.coupon.isNotEmpty()) {
                    appendLine("Kupono kodas: ${formatCode(order.coupon)}")
                    if (order.sentAt > 0L) {
                        appendLine("SMS išsiųsta: ${longFmt.format(Date(order.sentAt))} į ${order.smsTo}")
                    }
                    if (order.reply.isNotEmpty()) appendLine("EE atsakymas: ${order.reply}")
                } else if (order.status == "pending") {
                    appendLine("Kodas dar neparuoštas – laukiame apmokėjimo.")
                }
            }.trimEnd())
            .setPositiveButton("Gerai", null)
            .show()
    }

    fun findPendingOrder(): Order? {
        // A pinned order is returned even if it is finished or older than the limit below.
        activeOrderId?.let { id -> store.findOrder(id)?.let { return it } }
        // Otherwise picks the first order in sort order that is still open, meaning pending, paid
        // without stock, or sendable but not confirmed, and that was created less than 7 days ago
        // (604,800,000 ms).
        return store.orders.sortedWith(SortComparator(0)).find { order ->
            (order.status == "pending" || order.status == "paid_no_stock" ||
             (order.canSendSms() && order.activation != "ok")) &&
                System.currentTimeMillis() - order.createdAt < 7L * 24 * 60 * 60 * 1000L
        }
    }

    // ─── Žurnalas ──────────────────────────────────────────────────────────

    fun logMsg(message: String) {
        val ts = timeFmt.format(Date())
        // Newest line first; the loop keeps only the 30 newest, so a 31st message drops the
        // oldest.
        logLines.addFirst("$ts  $message")
        while (logLines.size > 30) logLines.removeLast()
        val view = logView
        if (view != null) view.text = logLines.joinToString("\n")
    }

    // ─── Pagalbiniai ──────────────────────────────────────────────────────

    /** Kodas rodomas po 4 simbolius, atskirtus tarpais. */
    private fun formatCode(code: String): String = code.chunked(4).joinToString(" ")

    private fun formatAmount(order: Order): String {
        // Example: 1250 cents in EUR gives "12.50 €"; String.format uses the default locale, so a
        // locale with a decimal comma gives "12,50 €", and other currencies get their code
        // appended.
        val amount = String.format("%.2f", order.amountCents / 100.0)
        return amount + if (order.currency == "EUR") " €" else " ${order.currency}"
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED; all three permissions must be granted.
     */
    fun hasSmsPermissions(): Boolean =
        REQUIRED_PERMISSIONS.all { ContextCompat.checkSelfPermission(this, it) == 0 }

    fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    fun openUrl(url: String) {
        // Without an app to open the link, a toast replaces the crash that startActivity would
        // otherwise cause.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            toast("Nerasta naršyklė")
        }
    }

    companion object {
        /**
         * Sending needs SEND_SMS, reading the reply needs RECEIVE_SMS, and listing SIM cards needs
         * READ_PHONE_STATE.
         */
        @JvmField
        val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE,
        )
    }
}
