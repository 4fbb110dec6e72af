/*
 * Shows a message as a short standard Android toast; LoginPopup uses it for its empty-number
 * warning.
 */
package com.ixvotro.punjabistatus.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToastWithoutImage {

    public CustomToastWithoutImage() {
    }

    public void Show_Toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
