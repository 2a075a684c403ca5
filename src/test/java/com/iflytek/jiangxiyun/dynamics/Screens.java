package com.iflytek.jiangxiyun.dynamics;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: what the dynamics screens show. */
class Screens {

    /** Rows of a feed list: the list less its pull header, other headers and the load-more footer. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
    }

    /** Text of the latest ToastUtil toast. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) { // none, or a plain one (e.g. a failed request's)
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_util_text)).getText().toString();
    }

    /** Taps the right-hand ("确认") button of the latest DialogUtil choose dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.iflytek.im.R.id.right).performClick();
    }
}
