/*
 * Holds an Android LocaleList and passes equality, hash and text form through to it.
 */
package locale;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList list;

    /**
     * Takes an Object and casts it, so anything other than a LocaleList fails here with
     * ClassCastException.
     */
    public LocaleListWrapper(Object list) {
        this.list = (LocaleList) list;
    }

    @Override
    public final boolean equals(Object obj) {
        // Casts obj directly; LocaleListCompat.equals only passes in another wrapper.
        LocaleList localeList = ((LocaleListWrapper) obj).list;
        return this.list.equals(localeList);
    }

    @Override
    public final int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public final String toString() {
        return this.list.toString();
    }
}
