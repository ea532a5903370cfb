/*
 * Shows a consent dialog configured through a Builder, whose build(Context) hands itself to the
 * private constructor. The constructor inflates the layout, applies the cancel flags and wires
 * both buttons. Each button first dismisses the dialog through close and then runs its listener.
 */
package com.zensatra.superplan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zensatra.superplan.R;

/**
 * The first-run privacy consent dialog. Agree and disagree each close it and then run their
 * listener; with setCancelable(false) the back key and outside touches leave it open.
 */
public class PrivacyDialog extends Dialog {

    private PrivacyDialog(Context context, Builder builder) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        ((TextView) findViewById(R.id.privacy_content)).setMovementMethod(LinkMovementMethod.getInstance());
        // The lambdas read the builder's listener fields on each click, not at build time, so a
        // listener set on the Builder after build() still runs.
        findViewById(R.id.privacy_agree).setOnClickListener(v -> close(v, builder.agreeListener));
        findViewById(R.id.privacy_disagree).setOnClickListener(v -> close(v, builder.disagreeListener));
    }

    private void close(View v, View.OnClickListener listener) {
        dismiss();
        // A null listener is allowed, and the click then only dismisses the dialog; the tapped
        // button is passed on as the click source.
        if (listener != null) listener.onClick(v);
    }

    public static class Builder {
        /**
         * Both flags default to true, so the back key and outside touches close the dialog without
         * running either listener unless the caller turns them off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View.OnClickListener agreeListener;
        private View.OnClickListener disagreeListener;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnAgreeListener(View.OnClickListener listener) {
            agreeListener = listener;
            return this;
        }

        public Builder setOnDisagreeListener(View.OnClickListener listener) {
            disagreeListener = listener;
            return this;
        }

        public PrivacyDialog build(Context context) {
            return new PrivacyDialog(context, this);
        }
    }
}
