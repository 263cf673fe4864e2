/*
 * An InputFilter that rewrites typed text one char at a time. Surrogates and OTHER_SYMBOL chars
 * become '_'. When a language list is given, chars from Hangul, kana, CJK or Cyrillic blocks whose
 * language is not in the list also become '_'. With the caps flag every char is upper-cased.
 * filter returns null when nothing changed, which lets Android keep the input unchanged. Otherwise
 * it returns the rewritten text, with spans copied when the source has them.
 */
package com.belrebex.framework;

import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class LanguageInputFilter implements InputFilter
{
    public final boolean allCaps;
    /**
     * Language codes taken from the locale list, or null to skip the script check entirely.
     */
    public final ArrayList<String> allowedLanguages;

    public LanguageInputFilter(int inputType) {
        // Only TYPE_TEXT_FLAG_CAP_CHARACTERS is read from inputType; other flags do not matter.
        allCaps = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
        allowedLanguages = null;
    }

    public LanguageInputFilter(int inputType, LocaleList languageList) {
        allCaps = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;

        if (languageList == null || languageList.isEmpty()) {
            allowedLanguages = null;
        } else {
            allowedLanguages = new ArrayList<>(languageList.size());

            for (int i = 0; i < languageList.size(); i++) {
                Locale l = languageList.get(i);
                // Only the language part is kept, so two locales of one language add the same code
                // twice, which contains handles fine.
                allowedLanguages.add(l.getLanguage());
            }
        }
    }

    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        StringBuilder filtered = new StringBuilder(end - start);
        // Stays null while the input needs no change
        StringBuilder result = null;
        for (int i = start; i < end; i++) {
            char ch = source.charAt(i);
            boolean validChar = true;
            String language = null;

            int chType = Character.getType(ch);

            // Chars are checked one at a time, so a supplementary character becomes two
            // underscores, one for each surrogate half.
            if (chType == Character.SURROGATE || chType == Character.OTHER_SYMBOL) {
                validChar = false;
            } else if (allowedLanguages != null) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
                if (block != null) {
                    String blockName = block.toString();

                    // The language comes from the block: Hangul maps to Korean, the kana blocks to
                    // Japanese, and any CJK_ block to Chinese, so kanji pass only if zh is
                    // allowed. Cyrillic maps to ru. Other blocks get no language and always pass.
                    if (blockName.startsWith("HANGUL")) {
                        language = Locale.KOREAN.getLanguage();
                    } else if (block == Character.UnicodeBlock.HIRAGANA ||
                            block == Character.UnicodeBlock.KATAKANA ||
                            block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
                        language = Locale.JAPANESE.getLanguage();
                    } else if (blockName.startsWith("CJK_")) {
                        language = Locale.CHINESE.getLanguage();
                    } else if (blockName.startsWith("CYRILLIC")) {
                        language = "ru";
                    }
                }

                if (language != null && !allowedLanguages.contains(language)) {
                    validChar = false;
                }
            }

            if (!validChar) {
                result = filtered;
                ch = '_';
            }

            // With allCaps, result is always set, so new text is returned even when no char
            // actually changed.
            if (allCaps) {
                ch = Character.toUpperCase(ch);
                result = filtered;
            }

            filtered.append(ch);
        }

        // A null return keeps the source as is; a non-Spanned source gets the StringBuilder back
        // directly.
        if (result == null || !(source instanceof Spanned)) {
            return result;
        }

        SpannableString spannableString = new SpannableString(filtered);
        // Each source char maps to exactly one output char, so spans from the start-to-end range
        // line up when copied to offset 0.
        TextUtils.copySpansFrom((Spanned)source, start, end, null, spannableString, 0);
        return spannableString;
    }
}
