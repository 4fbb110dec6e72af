/*
 * A small working replacement of the FancyGifDialog library (com.shashank.sony.fancygifdialoglib),
 * which no registry serves: build() makes and shows a dialog with the picture of the gif resource
 * (its first frame), a title, a message and two coloured buttons. Only the members the app calls.
 */
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyGifDialog {

    private FancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String positiveBtnColor;
        private String negativeBtnColor;
        private int gifResource;
        private boolean cancellable;
        private FancyGifDialogListener positiveListener;
        private FancyGifDialogListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setPositiveBtnBackground(String color) {
            this.positiveBtnColor = color;
            return this;
        }

        public Builder setNegativeBtnBackground(String color) {
            this.negativeBtnColor = color;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Creates and shows the dialog. Each button calls its listener, then dismisses; when
         * cancellable, Back or a touch outside closes it without a listener call.
         */
        public FancyGifDialog build() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancellable);

            int pad = dp(16);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            ImageView gif = new ImageView(activity);
            gif.setImageResource(gifResource);
            gif.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(gif, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(160)));

            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, 0);
            root.addView(titleView);

            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextSize(16);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(pad, dp(8), pad, pad);
            root.addView(messageView);

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setPadding(pad, 0, pad, pad);
            buttons.addView(button(dialog, negativeBtnText, negativeBtnColor, negativeListener));
            buttons.addView(button(dialog, positiveBtnText, positiveBtnColor, positiveListener));
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.show();
            return new FancyGifDialog();
        }

        private Button button(final Dialog dialog, String text, String color, final FancyGifDialogListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            if (color != null) {
                button.setBackgroundColor(Color.parseColor(color));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(dp(4), 0, dp(4), 0);
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.OnClick();
                    }
                    dialog.dismiss();
                }
            });
            return button;
        }

        private int dp(int value) {
            return Math.round(value * activity.getResources().getDisplayMetrics().density);
        }
    }
}
