/*
 * Entry point with its own lazily created singleton that hands all work to the shared
 * HanziToPinyin instance.
 */
package unic.props.pinyin;

import java.util.ArrayList;

/**
 * 旧版系统（JB）上的汉字转拼音入口，切分规则与 HanziToPinyin 相同。
 */
public class HanziToPinyinJB {

    private static HanziToPinyinJB sInstance;

    public static synchronized HanziToPinyinJB getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinJB();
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
