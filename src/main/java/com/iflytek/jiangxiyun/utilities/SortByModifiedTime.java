/*
 * Comparator for NetDiskFile lists that puts folders before files and, within each group, larger
 * modifiedDate values first.
 */
package com.iflytek.jiangxiyun.utilities;

import com.iflytek.jiangxiyun.file.NetDiskFile;

import java.util.Comparator;

public class SortByModifiedTime implements Comparator {

    /**
     * 根据修改时间排序，文件夹在前，新的在前
     */
    @Override
    public int compare(Object obj1, Object obj2) {

        NetDiskFile file1 = (NetDiskFile) obj1;
        NetDiskFile file2 = (NetDiskFile) obj2;

        int rtnVal = 0;
        if ((file2.isDir) && !file1.isDir) {
            rtnVal = 1;
        } else if ((file1.isDir) && !file2.isDir) {
            rtnVal = -1;
        } else {
            // Descending order: a modifiedDate of 200 sorts before 100, and equal dates compare as
            // 0.
            if (file1.modifiedDate < file2.modifiedDate) {
                rtnVal = 1;
            } else if (file1.modifiedDate > file2.modifiedDate) {
                rtnVal = -1;
            } else {
                rtnVal = 0;
            }
        }
        return rtnVal;
    }

}
