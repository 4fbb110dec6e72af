/*
 * A small working replacement of the AwesomeSpinner library (com.isapanah.awesomespinner), which
 * no registry serves: a row showing a hint (or the picked item) and a down arrow; a tap opens the
 * adapter's list in a dialog. Only the members the app calls.
 */
package com.isapanah.awesomespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AwesomeSpinner extends LinearLayout {

    private final TextView mText;
    private final ImageView mArrow;
    private String mHint = "";
    private int mHintColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;
    private boolean mSelected;
    private ArrayAdapter<?> mAdapter;
    private onSpinnerItemClickListener mListener;

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mText = new TextView(context);
        mText.setSingleLine(true);
        addView(mText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        addView(mArrow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The attrs go only to LinearLayout. Custom attributes that the library reads, such as
        // spinnerHint and spinnerDirection, are ignored in this stub, so the hint stays empty
        // until setSpinnerHint is called.
        showHint();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openList();
            }
        });
    }

    public void setSpinnerHint(String hint) {
        mHint = hint;
        if (!mSelected) {
            showHint();
        }
    }

    public void setSelectedItemHintColor(int color) {
        mSelectedColor = color;
        if (mSelected) {
            mText.setTextColor(color);
        }
    }

    public void setHintTextColor(int color) {
        mHintColor = color;
        if (!mSelected) {
            mText.setTextColor(color);
        }
    }

    public void setDownArrowTintColor(int color) {
        mArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public <T> void setAdapter(ArrayAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public <T> void setOnSpinnerItemClickListener(onSpinnerItemClickListener<T> listener) {
        mListener = listener;
    }

    /** Returns to the hint, without a listener call. */
    public void clearSelection() {
        mSelected = false;
        showHint();
    }

    private void showHint() {
        mText.setText(mHint);
        mText.setTextColor(mHintColor);
    }

    private void openList() {
        if (mAdapter == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int position) {
                        Object item = mAdapter.getItem(position);
                        mSelected = true;
                        mText.setText(String.valueOf(item));
                        mText.setTextColor(mSelectedColor);
                        if (mListener != null) {
                            mListener.onItemSelected(position, item);
                        }
                    }
                })
                .show();
    }

    public interface onSpinnerItemClickListener<T> {
        void onItemSelected(int position, T itemAtPosition);
    }
}
