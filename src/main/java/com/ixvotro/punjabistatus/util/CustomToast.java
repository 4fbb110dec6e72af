/*
 * Shows the message given as a short standard Android toast in that context.
 */
package com.ixvotro.punjabistatus.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public CustomToast() {
    }

    public void Show_Toast(Context context, String message, boolean flag) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
