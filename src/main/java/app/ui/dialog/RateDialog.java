/*
 * Five-star rating prompt. Building it, not showing it, counts a show in preferences, stamps the
 * time and logs an event, because BaseDialog runs initViews in its constructor. A tap fills the
 * stars up to the one tapped. One to three stars tell the listener to finish and close at once.
 * Four or five clear "key_rate_should_show", then after 500 ms close and open the store page,
 * toasting thanks if that opened. Back also tells the listener to finish and closes.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvera.free.puzzle.multiplayer.R;
import com.lorvera.free.puzzle.multiplayer.base.listener.RateDialogListener;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.DisplayUtils;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.PackageUtil;
import com.lorvera.free.puzzle.multiplayer.base.util.ToastUtils;

import java.lang.ref.WeakReference;

import app.boot.core.AppSession;
import app.boot.core.prefs.PreferenceHelper;

public class RateDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Star views for ratings one to five, wired to this dialog's onClick and filled by
     * updateStars.
     */
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;

    /**
     * Null with the one-argument constructor, and also during initViews, because the two-argument
     * constructor assigns it afterwards.
     */
    public RateDialogListener listener;
    /**
     * Created in initViews, so its Looper is that of the thread that builds the dialog.
     */
    public RateDialogHandler handler;

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);

        ConstraintLayout root = findViewById(R.id.cl_rate_root);
        DisplayUtils.getScreenWidth(context);

        // The cast needs cl_rate_root's parent to be a FrameLayout; the box is fixed at 252 by 176
        // dp, converted to pixels for the current density.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.width = DisplayUtils.dip2px(context, 252);
        params.height = DisplayUtils.dip2px(context, 176);

        star1 = findViewById(R.id.iv_star1);
        star2 = findViewById(R.id.iv_star2);
        star3 = findViewById(R.id.iv_star3);
        star4 = findViewById(R.id.iv_star4);
        star5 = findViewById(R.id.iv_star5);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        handler = new RateDialogHandler(this);

        // Each construction adds one to the stored count (2 becomes 3) and records the current
        // time.
        int times = PreferenceHelper.getInstance().getInt("key_rate_show_times", 0);
        PreferenceHelper.getInstance().putInt("key_rate_show_times", times + 1);
        PreferenceHelper.getInstance().putLong("key_rate_pre_show_time", System.currentTimeMillis());

        AppSession.logEvent("rate_dialog_show");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rate;
    }

    /**
     * The low path closes immediately; finish receives true on every path in this class.
     */
    public final void onLowRateClick() {
        AppSession.logEvent("rate_low_click");
        if (listener != null) {
            listener.finish(true);
        }
        dismiss();
    }

    public final void onHighRateClick() {
        AppSession.logEvent("rate_high_show");
        if (handler == null) {
            return;
        }
        // Cleared before the delay, so the flag stays false even if the dialog is closed before
        // the 500 ms pass.
        PreferenceHelper.getInstance().putBoolean("key_rate_should_show", false);
        // Posting 500 ms later leaves the filled stars visible before the dialog closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An earlier run, a low tap or back within the delay has already closed the dialog.
                if (!isShowing()) {
                    return;
                }
                if (listener != null) {
                    listener.finish(true);
                }
                dismiss();
                // The market URI is tried first, then the web store page; the toast appears only
                // when the call returns true.
                if (PackageUtil.goToMarketOrBrowser(context, "market://details?id=com.lorvera.free.puzzle.multiplayer",
                        "https://play.google.com/store/apps/details?id=com.lorvera.free.puzzle.multiplayer")) {
                    ToastUtils.showBottomShortToast(R.string.rate_dialog_thanks_please_come_back);
                }
            }
        }, 500);
    }

    /**
     * Only ever sets full icons and never resets any: 3 fills stars one to three and leaves four
     * and five as they are; 0 or below fills none and any value above 5 fills all five.
     */
    public final void updateStars(int number) {
        if (0 < number) {
            star1.setImageResource(R.drawable.ic_star_full);
        }
        if (1 < number) {
            star2.setImageResource(R.drawable.ic_star_full);
        }
        if (2 < number) {
            star3.setImageResource(R.drawable.ic_star_full);
        }
        if (3 < number) {
            star4.setImageResource(R.drawable.ic_star_full);
        }
        if (4 < number) {
            star5.setImageResource(R.drawable.ic_star_full);
        }
    }

    @Override
    public void onClick(View v) {
        // Stars one to three take the low path and four and five the high path, after filling the
        // stars.
        switch (v.getId()) {
            case R.id.iv_star1:
                updateStars(1);
                onLowRateClick();
                break;
            case R.id.iv_star2:
                updateStars(2);
                onLowRateClick();
                break;
            case R.id.iv_star3:
                updateStars(3);
                onLowRateClick();
                break;
            case R.id.iv_star4:
                updateStars(4);
                onHighRateClick();
                break;
            case R.id.iv_star5:
                updateStars(5);
                onHighRateClick();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The listener is told the flow finished and the dialog
        // closes, but false is returned, so the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.finish(true);
            }
            dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Like LoadingDialog, the listener is stored only after this(mContext) has run initViews.
     */
    public RateDialog(Context mContext, RateDialogListener listener) {
        this(mContext);
        this.listener = listener;
    }

    /**
     * A static nested class holds no implicit reference to a dialog, and the WeakReference lets a
     * closed dialog be collected while messages are still queued.
     */
    public static class RateDialogHandler extends Handler {
        public WeakReference<RateDialog> dialogRef;

        public RateDialogHandler(RateDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    if (dialogRef != null) {
                        RateDialog rate = dialogRef.get();
                    }
                }
                break;
                case 2: {
                    if (dialogRef != null) {
                        RateDialog rate = dialogRef.get();
                    }
                }
                default:
                    break;
            }
        }
    }
}
