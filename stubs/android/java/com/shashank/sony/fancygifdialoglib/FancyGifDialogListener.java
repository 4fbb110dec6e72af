/*
 * Part of a small working replacement of the FancyGifDialog library
 * (com.shashank.sony.fancygifdialoglib), which no registry serves: a dialog button's action.
 */
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}
