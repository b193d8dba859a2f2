/*
 * Progress dialog that ignores outside touches and handles back by telling its optional listener
 * to finish and then dismissing itself. The listener is assigned only after BaseDialog's
 * constructor has run initViews.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lorvera.free.puzzle.multiplayer.R;
import com.lorvera.free.puzzle.multiplayer.base.listener.LoadingDialogListener;

public class LoadingDialog extends BaseDialog {

    public LoadingDialogListener listener;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);
        ProgressBar progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }

    /**
     * The listener is stored after this(context) returns, so it is still null while initViews
     * runs.
     */
    public LoadingDialog(Context context, LoadingDialogListener listener) {
        this(context);
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The key is consumed after the listener runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.finish();
            }
            dismiss();
            return true;
        }
        // Keys other than back keep the default Dialog handling.
        return super.onKeyDown(keyCode, event);
    }
}
