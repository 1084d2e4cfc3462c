/*
 * Describes one SIM subscription by its subscription id, slot, carrier name and network codes,
 * with value equality and a display label. isEeSim decides whether the card belongs to the carrier
 * the app serves. DialogClickListener uses that check to choose between saving a SIM at once and
 * asking the user first.
 */
package app.payment;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class SimInfo {
    /**
     * Network codes accepted together with country code 234; mnc must equal one of these strings
     * exactly, so "030" does not match.
     */
    public static final Set eeNetworkCodes = SetsKt.setOf(new String[]{"30", "31", "32", "33", "34", "86"});
    public final int slot;
    public final int subId;
    public final String mcc;
    public final String name;
    public final String mnc;

    /**
     * name, mcc and mnc may not be null, which hashCode and isEeSim depend on.
     */
    public SimInfo(int subId, int slot, String name, String mcc, String mnc) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(mcc, "mcc");
        Intrinsics.checkNotNullParameter(mnc, "mnc");
        this.subId = subId;
        this.slot = slot;
        this.name = name;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public final String displayName() {
        // slot counts from zero, so slot 0 named "X" is shown as "SIM 1 · X".
        return "SIM " + (this.slot + 1) + " · " + this.name;
    }

    public final boolean isEeSim() {
        // Uses the MCC/MNC pair the device reports for the subscription.
        // 234 + one of EE's known networks = EE. If those aren't exposed
        // (the field reads empty), fall back to matching the carrier name.
        if (Intrinsics.areEqual(this.mcc, "234") && eeNetworkCodes.contains(this.mnc)) {
            return true;
        }
        // The name fallback runs only when mcc is empty, so mcc "234" with an unlisted mnc returns
        // false even if the name matches.
        return this.mcc.length() == 0 && StringsKt.trim(this.name).toString().equalsIgnoreCase("EE");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SimInfo)) {
            return false;
        }
        SimInfo other = (SimInfo) obj;
        return this.subId == other.subId && this.slot == other.slot && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.mcc, other.mcc) && Intrinsics.areEqual(this.mnc, other.mnc);
    }

    @Override
    public final int hashCode() {
        return this.mnc.hashCode() + ((this.mcc.hashCode() + ((this.name.hashCode() + ((Integer.hashCode(this.slot) + (Integer.hashCode(this.subId) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SimInfo(subId=" + this.subId + ", slot=" + this.slot + ", name=" + this.name + ", mcc=" + this.mcc + ", mnc=" + this.mnc + ")";
    }
}
