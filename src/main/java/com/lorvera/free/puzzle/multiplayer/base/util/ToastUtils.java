/*
 * Shows a short toast from a string resource through the app context, placed bottom-centre with no
 * offset.
 */
package com.lorvera.free.puzzle.multiplayer.base.util;

import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showBottomShortToast(int resId) {
        Toast toast = Toast.makeText(AppUtils.getAppContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
