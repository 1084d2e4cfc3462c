/*
 * Classifies the text of an incoming reply message by matching phrases without regard to case. It
 * returns 2 when the text contains any failure phrase, 1 when it contains any success phrase and 0
 * when neither list matches. Failure phrases are checked first, so a message with both, such as
 * one calling a code invalid while also quoting a balance, counts as a failure.
 */
package app.payment;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class SmsResultClassifier {
    public static final List invalidPhrases;
    public static final List successPhrases;

    static {
        // Matched as substrings, so short entries like "sorry" or "wrong" match anywhere in the
        // text.
        String[] invalidWords = {
                // Invalid voucher phrases
                "invalid", "not valid", "already been used", "already used",
                "already redeemed", "sorry", "unable", "couldn't", "could not",
                "not recognised", "not recognized", "incorrect", "failed",
                "expired", "wrong", "try again", "barred", "restricted"
        };
        invalidPhrases = CollectionsKt.listOf(invalidWords);
        // The pound sign alone counts as success, so any reply quoting an amount in pounds matches
        // unless a failure phrase is also present.
        String[] successWords = {
                // Success phrases
                "topped up", "top up of", "top-up of", "topup of", "been added",
                "added to", "new balance", "your balance is", "credit of",
                "thanks for topping", "thank you for topping",
                "\u00A3" // £ symbol
        };
        successPhrases = CollectionsKt.listOf(successWords);
    }

    public static int classify(String body) {
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps lower-casing independent of the device language, and every phrase is
        // already lower case, so they can match.
        String lower = body.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        if (invalidPhrases instanceof Collection && invalidPhrases.isEmpty()) {
            // No invalid phrases to check
        } else {
            for (Object obj : invalidPhrases) {
                String phrase = (String) obj;
                if (StringsKt.contains(lower, phrase, false)) {
                    return 2;
                }
            }
        }
        if (successPhrases instanceof Collection && successPhrases.isEmpty()) {
            // The empty checks only return early; with the lists defined above neither list is
            // ever empty.
            return 0;
        }
        for (Object obj : successPhrases) {
            String phrase = (String) obj;
            if (StringsKt.contains(lower, phrase, false)) {
                return 1;
            }
        }
        return 0;
    }
}
