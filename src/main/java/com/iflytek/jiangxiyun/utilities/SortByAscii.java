/*
 * Orders NetDiskFile entries for display: folders before files, then by name, compared character
 * by character. A Chinese character is compared by the first character PYUtil.getPYIndexStr gives
 * for it and sorts after any non-Chinese character; other characters compare by char code. The
 * public compare handles the folder and empty-name cases and hands non-empty, different names to
 * the private recursive compare, starting at index 0.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.androidsdk.util.CharUtil;
import com.iflytek.androidsdk.util.PYUtil;
import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.file.NetDiskFile;

import java.util.Comparator;

public class SortByAscii implements Comparator {

    /**
     * 通过ASCII码方式进行排序
     * 规则：
     * 1.文件夹排在文件前面
     * 2.中文排在英文后面，英文间大小采用比较ASCII码的大小
     * 3.需要保证是可逆的
     */
    @Override
    public int compare(Object obj1, Object obj2) {

        // Throws ClassCastException if the sorted collection holds anything other than
        // NetDiskFile.
        NetDiskFile file1 = (NetDiskFile) obj1;
        NetDiskFile file2 = (NetDiskFile) obj2;

        int rtnVal = 0;
        if ((file2.isDir) && !file1.isDir) {
            rtnVal = 1;
        } else if ((file1.isDir) && !file2.isDir) {
            rtnVal = -1;
        } else {
            // An empty name on the first item sorts it first, unless both names are empty, which
            // compare as equal.
            if (StringUtil.isEmptyString(file1.name)) {
                rtnVal = StringUtil.isEmptyString(file2.name) ? 0 : -1;
            } else if (StringUtil.isEmptyString(file2.name)) {
                rtnVal = 1;
            } else {
                // Equal names return 0 at once without walking the characters.
                if (StringUtil.isSameString(file1.name, file2.name)) {
                    rtnVal = 0;
                } else {
                    rtnVal = compare(file1.name, file2.name, 0);
                }
            }
        }
        return rtnVal;
    }

    /**
     * 递归比较两个字符串的大小
     *
     * @param str1
     * @param str2
     * @return
     */
    private int compare(String str1, String str2, int index) {

        // Starts at -1 when only str1 runs out, so the shorter prefix sorts first: "ab"
        // before "abc". Starts at 0 when both run out together.
        int rtnVal = index < str2.length() ? -1 : 0;
        // Each call decides one index and recurses to the next only on a tie, so the recursion
        // depth equals the length of the shared prefix.
        if (index < str1.length()) {
            if (index >= str2.length()) {
                rtnVal = 1;
            } else {
                char char1 = str1.charAt(index);
                char char2 = str2.charAt(index);
                if (CharUtil.isChinese(char1) && CharUtil.isChinese(char2)) {
                    String tmpStr1 = String.valueOf(char1);
                    String tmpStr2 = String.valueOf(char2);
                    // Two Chinese characters with the same first index character tie here, and the
                    // comparison moves on to the next index.
                    char1 = PYUtil.getPYIndexStr(tmpStr1, true).charAt(0);
                    char2 = PYUtil.getPYIndexStr(tmpStr2, true).charAt(0);
                    if (char1 < char2) {
                        rtnVal = -1;
                    } else if (char1 > char2) {
                        rtnVal = 1;
                    } else {
                        rtnVal = compare(str1, str2, index + 1);
                    }
                } else if (CharUtil.isChinese(char1)) {
                    // Chinese sorts after non-Chinese, so "b" comes before a Chinese character at
                    // the same position.
                    rtnVal = 1;
                } else if (CharUtil.isChinese(char2)) {
                    rtnVal = -1;
                } else {
                    // Plain char code order puts uppercase before lowercase: 'B' (66) sorts before
                    // 'a' (97).
                    if (char1 < char2) {
                        rtnVal = -1;
                    } else if (char1 > char2) {
                        rtnVal = 1;
                    } else {
                        rtnVal = compare(str1, str2, index + 1);
                    }
                }
            }

        }
        return rtnVal;
    }
}
