/*
 * Splits text into tokens for pinyin lookup. Each Han character is transliterated on its own by
 * one ICU Transliterator, while runs of other non-blank characters pass through unchanged. A
 * lazily created, synchronized singleton owns the transliterator, so all callers share it,
 * HanziToPinyinICS and HanziToPinyinJB included.
 */
package unic.props.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音（Android 4.3 起的做法：ICU 的 Han-Latin 音译），按字切分成 Token。
 */
public class HanziToPinyin {

    /**
     * type is LATIN, PINYIN or UNKNOWN; for LATIN and UNKNOWN, target equals source.
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** 原文 */
        public String source;
        /** 拼音（type 为 PINYIN 时） */
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        // The compound transform reads Han with name readings, strips accents down to ASCII and
        // upper-cases the result, so the surname 张 becomes ZHANG.
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * 每个汉字一个 PINYIN token；连续的其他字符合成一个 LATIN token（空白丢弃）。
     */
    public ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Null and empty input give an empty list.
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Whitespace only ends the current Latin run and never becomes a token itself. "Tom
            // 张三" gives LATIN Tom, then one PINYIN token for 张 and one for 三.
            if (Character.isWhitespace(c)) {
                flush(tokens, latin);
            } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                flush(tokens, latin);
                String s = String.valueOf(c);
                String py = mTransliterator.transliterate(s);
                // A character that ICU leaves empty or unchanged is kept as UNKNOWN, with itself
                // as target.
                if (py.length() == 0 || py.equals(s)) {
                    tokens.add(new Token(Token.UNKNOWN, s, s));
                } else {
                    tokens.add(new Token(Token.PINYIN, s, py));
                }
            } else {
                latin.append(c);
            }
        }
        // Emits a Latin run that reaches the end of the input.
        flush(tokens, latin);
        return tokens;
    }

    private static void flush(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String s = latin.toString();
            tokens.add(new Token(Token.LATIN, s, s));
            latin.setLength(0);
        }
    }
}
