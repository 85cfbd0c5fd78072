/*
 * Replacement of the utility library's string checks (served by no registry; written from the app's callers).
 */
package com.zenbeto.vardhamanutilitylibrary.util;

import android.util.Patterns;
import android.widget.EditText;

public class VUStringUtility {
    public static boolean stringNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** False for null and for the text "null" that JSONObject.getString gives for a JSON null. */
    public static boolean stringNotNull(String value) {
        return value != null && !value.trim().equalsIgnoreCase("null");
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validateEditText(EditText editText) {
        return editText != null && stringNotEmpty(editText.getText().toString());
    }
}
