/*
 * Base for app dialogs: the constructor applies the HBDialog style, inflates the subclass layout
 * from getLayoutId, sets it as the content and then calls initViews. Because both hooks run inside
 * this constructor, subclass field initialisers and constructor bodies have not run yet, so fields
 * such as listeners are still null in initViews.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvera.free.puzzle.multiplayer.R;

public abstract class BaseDialog extends Dialog {
    public Context context;

    public BaseDialog(Context context) {
        super(context, R.style.HBDialog);
        this.context = context;

        View content = createContentView(LayoutInflater.from(this.context));
        setContentView(content);

        // Runs last, after setContentView, so findViewById inside initViews can find the inflated
        // views.
        initViews();
    }

    public final View createContentView(LayoutInflater layoutInflater) {
        // Inflated with no parent; the dialog window becomes its container through setContentView.
        return layoutInflater.inflate(getLayoutId(), null);
    }

    public abstract void initViews();

    public abstract int getLayoutId();

}
