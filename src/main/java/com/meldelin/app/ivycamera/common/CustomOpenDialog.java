/*
 * Modal dialog that shows a file's icon and name, a progress bar whose maximum is the file size,
 * and a cancel button. Callers pass the current count to setProgress, which also shows a rounded
 * percentage. The listener given to setOnCancelListener is called from the cancel button.
 */
package com.meldelin.app.ivycamera.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.creative.library.p2p.entity.BaseFile;

public class CustomOpenDialog extends Dialog {

    private TextView tvProgress;
    private ProgressBar progressBar;
    private DialogInterface.OnCancelListener cancelListener;

    public CustomOpenDialog(Context context, BaseFile bf) {
        super(context, R.style.inputdialog);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_open, null);
        ImageView ivIcon = (ImageView)root.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(LocalFileUtil.getFileIconResByFileName(bf.getName()));

        tvProgress = (TextView)root.findViewById(R.id.tv_progress);
        progressBar = (ProgressBar)root.findViewById(R.id.pb_progress);
        // The size is cast to int, so setProgress values must use the same unit as bf.getSize().
        progressBar.setMax((int)bf.getSize());

        Button btnCancel = (Button)root.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onCancel receives null as its dialog argument. The dialog is dismissed whether
                // or not a listener is set.
                if (cancelListener != null) {
                    cancelListener.onCancel(null);
                }
                dismiss();
            }
        });

        TextView tvName = (TextView)root.findViewById(R.id.tv_name);
        tvName.setText(bf.getName());

        CustomOpenDialog.this.setContentView(root);
        Window dialogWindow = CustomOpenDialog.this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 80% of the stored screen width; for example, 1080 * 0.8 = 864 pixels.
        lp.width = (int)(GlobalConstants.WindowConstant.SCREEN_WIDTH * 0.8); // 宽度
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setProgress(int progress) {
        // For example, max 2000 and progress 500 give 500/2000*100 = 25, shown as "25%". Progress
        // above the max is capped at 100%.
        long rate = Math.round(progress * 1.0 / progressBar.getMax() * 100);
        if (rate > 100) {
            rate = 100;
        }
        tvProgress.setText(rate + "%");
        progressBar.setProgress(progress);
    }
}
