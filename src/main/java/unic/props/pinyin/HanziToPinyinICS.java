/*
 * Entry point with its own lazily created singleton that hands all work to the shared
 * HanziToPinyin instance.
 */
package unic.props.pinyin;

import java.util.ArrayList;

/**
 * 旧版系统（ICS）上的汉字转拼音入口，切分规则与 HanziToPinyin 相同。
 */
public class HanziToPinyinICS {

    private static HanziToPinyinICS sInstance;

    public static synchronized HanziToPinyinICS getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinICS();
        }
        return sInstance;
    }

    /**
     * Null or empty input gives an empty list, as in getTokens.
     */
    public ArrayList<HanziToPinyin.Token> get(String input) {
        return HanziToPinyin.getInstance().getTokens(input);
    }
}
