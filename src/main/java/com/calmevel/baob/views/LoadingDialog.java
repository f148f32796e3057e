/*
 * Modal loading dialog that inflates a layout holding a progress bar and a text label, sizes it to
 * the screen width and 90dp tall, and dims the window behind it by half. Every constructor routes
 * through initView, which also makes the dialog non-cancelable. showDialog and dismissDialog post
 * show and dismiss to a shared main-looper handler, so they can be called from any thread. The
 * posted actions then run in order on the main thread, after the call has returned.
 */
package com.calmevel.baob.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.DisplayMetricsTools;

public class LoadingDialog extends Dialog {

    private Context context;
    private LinearLayout container;
    private ProgressBar loadView;
    private TextView loadInfo;

    /**
     * Static and bound to the main looper, so every dialog posts through this one handler onto the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates a new instance of LoadingDialog.
     *
     * @param context the context
     */
    public LoadingDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Creates a new instance of LoadingDialog.
     *
     * @param context      the context
     * @param themeResId the theme resource id
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * Creates a new instance of LoadingDialog.
     *
     * @param context          the context
     * @param cancelable       the cancelable
     * @param cancelListener   the cancel listener
     */
    protected LoadingDialog(Context context, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading, null, false);
        setContentView(container);
        // Read after setContentView, because inflating with a null parent leaves the container
        // without layout params until the window attaches it.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = DisplayMetricsTools.getWidthPixels();
        lp.height = DisplayMetricsTools.dp2px(90);
        loadView = container.findViewById(R.id.iv_loading);
        loadInfo = container.findViewById(R.id.load_info);
        setCancelable(false);

        // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added just after.
        WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
        localLayoutParams.dimAmount = 0.5F;
        this.getWindow().setAttributes(localLayoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void canDismiss(boolean can) {
        this.setCancelable(true);
    }

    /**
     * Unlike show and dismiss this is not posted, so call it on the main thread.
     */
    public void setLoadInfo(String info) {
        loadInfo.setText(info);
    }

    public void showDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void dismissDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
