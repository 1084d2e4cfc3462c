/*
 * Wraps an Android LocaleList in a LocaleListWrapper and can build one from a comma-separated
 * string of language tags. Null or empty input returns one shared empty instance. Equality, hash
 * and text form are passed through to the wrapper.
 */
package locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat EMPTY;
    public final LocaleListWrapper wrapper;

    static {
        EMPTY = new LocaleListCompat(new LocaleListWrapper(new LocaleList()));
    }

    public LocaleListCompat(LocaleListWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public static LocaleListCompat fromTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return EMPTY;
        }
        // A limit of -1 keeps empty pieces, so "en,,fr" gives three entries, the middle one from
        // an empty tag. Repeated locales make the LocaleList constructor throw.
        String[] split = tags.split(",", -1);
        Locale[] localeArr = new Locale[split.length];
        for (int i = 0; i < split.length; i++) {
            String tag = split[i];
            // forLanguageTag does not reject malformed tags; parts it cannot read are dropped.
            localeArr[i] = Locale.forLanguageTag(tag);
        }
        return new LocaleListCompat(new LocaleListWrapper(new LocaleList(localeArr)));
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LocaleListCompat) {
            return this.wrapper.equals(((LocaleListCompat) obj).wrapper);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.wrapper.hashCode();
    }

    @Override
    public final String toString() {
        return this.wrapper.toString();
    }
}
