// Stand-in for the videoeffect library's text input dialog: an EditText and a confirm button;
// confirming calls the listener, which reads the text with getText() and dismisses the dialog.
package com.marvhong.videoeffect.stickers;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputDialog extends Dialog {

    /** Told when the confirm button is pressed. */
    public interface OnConfirmListener {
        void onConfirm(TextInputDialog dialog);
    }

    private final EditText editText;
    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        editText = new EditText(context);
        editText.setHint("请输入文字");
        editText.setSingleLine(true);
        editText.setMinWidth((int) (240 * density));
        root.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        root.addView(confirm, lp);

        setContentView(root);
    }

    /** Sets the confirm listener. */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /** The entered text, trimmed. */
    public String getText() {
        return editText.getText().toString().trim();
    }
}
