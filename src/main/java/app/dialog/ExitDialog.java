/*
 * A themed confirm dialog whose message and button labels are stored first, by the constructor and
 * the two setters, and written into the views only when onCreate runs, which Dialog does once,
 * before the first show. Each button hands its choice to the listener along with the dialog
 * itself, and neither click dismisses anything, so the listener decides whether the dialog closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylatra.City.of.Desire.gp.R;

/**
 * Asks whether to leave the game. The listener is told which button was pressed and decides what
 * to do with the dialog.
 */
public class ExitDialog extends Dialog {

    public interface ExitListener {
        void onResult(Dialog dialog, boolean confirm);
    }

    private String content;
    private String submitText;
    private String cancelText;
    private ExitListener listener;

    public ExitDialog(Context context, int theme, String content, ExitListener listener) {
        super(context, theme);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Labels must be set before the dialog is first shown, because only onCreate reads them. A
     * label left unset is written as null.
     */
    public void setSubmitText(String text) {
        submitText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because the content, submit
        // and cancel views are all inside dialog_exit.
        setContentView(R.layout.dialog_exit);
        ((TextView) findViewById(R.id.content)).setText(content);

        Button submit = findViewById(R.id.submit);
        submit.setText(submitText);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(ExitDialog.this, true);
            }
        });

        Button cancel = findViewById(R.id.cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(ExitDialog.this, false);
            }
        });
    }
}
