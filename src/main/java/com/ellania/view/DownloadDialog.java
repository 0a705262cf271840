/*
 * A dialog that asks before a download. The constructor inflates the layout, links the cancel and
 * confirm buttons to onClick and sizes the content view. The setters fill in the text.
 * DialogListener receives the answer, and when no listener is set a click closes the dialog.
 */
package com.ellania.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.R;
import com.ellania.utils.DisplayUtils;

/**
 * Asks before a download: a title, a text (the update log or the file name), cancel and confirm.
 */
public class DownloadDialog extends BaseDialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    private DialogListener listener;

    private DownloadDialog(Context context) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        titleView = view.findViewById(R.id.download_title);
        contentView = view.findViewById(R.id.download_content);
        confirmView = view.findViewById(R.id.download_confirm);
        confirmView.setOnClickListener(this);
        view.findViewById(R.id.download_cancel).setOnClickListener(this);
        setContentView(view, createLayoutParams());
    }

    /**
     * newInstance and create do the same thing.
     */
    public static DownloadDialog newInstance(Context context) {
        return new DownloadDialog(context);
    }

    public static DownloadDialog create(Context context) {
        return new DownloadDialog(context);
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Four fifths of the screen width, so 864 px on a screen 1080 px wide; the height wraps
        // the content.
        return new ViewGroup.LayoutParams(DisplayUtils.screenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setMessageRes(int resId) {
        titleView.setText(resId);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setFileName(String fileName) {
        contentView.setText(fileName);
    }

    public void setConfirmText(int resId) {
        confirmView.setText(resId);
    }

    public void setPositiveButtonText(int resId) {
        confirmView.setText(resId);
    }

    /**
     * setListener and setDialogListener set the same field, so the later call wins.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, either button just closes the dialog; with one, the dialog stays
        // open unless the listener dismisses it.
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.download_confirm) {
            // Both methods of a pair are called, so a listener that overrides both names runs
            // twice for one click.
            listener.onConfirmClick(this);
            listener.onConfirm(this);
        } else {
            listener.onCancelClick(this);
            listener.onCancel(this);
        }
    }

    /** The answer to the dialog; callers override the pair of names they use. */
    public interface DialogListener {
        default void onCancelClick(DownloadDialog dialog) {
        }

        default void onConfirmClick(DownloadDialog dialog) {
        }

        default void onCancel(DownloadDialog dialog) {
        }

        default void onConfirm(DownloadDialog dialog) {
        }
    }
}
