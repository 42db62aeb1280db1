/*
 * Reformats one EditText's numeric text after each edit, grouping integer digits in threes with
 * commas and keeping any fractional part. afterTextChanged detaches the watcher, fixes a leading
 * '.' or '0', strips existing commas, rewrites the text through formatNumber and moves the cursor
 * to the end. It then reattaches the watcher, so its own setText calls do not re-enter it.
 */
package ir.lanririx.lanririx.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class ThousandsSeparatorWatcher implements TextWatcher {

    /**
     * Also used as the regex in replaceAll, where a comma has no special meaning.
     */
    private static String separator = ",";
    private EditText editText;

    public ThousandsSeparatorWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * Splits on '.' only when there are at least two tokens. It then walks the integer digits from
     * the right, inserting a separator before every fourth digit, and re-appends the fraction; for
     * example, 1234567.89 becomes 1,234,567.89.
     */
    private static String formatNumber(String s) {

        String fractionPart = "";
        StringTokenizer tokenizer = new StringTokenizer(s, ".");
        if (tokenizer.countTokens() > 1) {
            s = tokenizer.nextToken();
            fractionPart = tokenizer.nextToken();
        }
        StringBuilder stringBuilder = new StringBuilder();

        int i = s.length() - 1;
        // A trailing dot leaves a single token, so it is kept by starting the builder with "." and
        // grouping from the digit before it; 1234. becomes 1,234.
        if (s.charAt(s.length() - 1) == '.') {
            i--;
            stringBuilder = new StringBuilder(".");
        }

        for (int j = 0; i >= 0; i--, j++) {
            if (j == 3) {
                stringBuilder.insert(0, separator);
                j = 0;
            }
            stringBuilder.insert(0, s.charAt(i));
        }
        if (fractionPart.length() > 0) {
            stringBuilder.append(".");
            stringBuilder.append(fractionPart);
        }
        return stringBuilder.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Removing the watcher first stops the setText calls below from calling
            // afterTextChanged again recursively.
            editText.removeTextChangedListener(this);
            String stringNumber = editText.getText().toString();
            if (!stringNumber.equals("")) {
                // Both checks test the text as it was before any rewrite here. A leading dot is
                // replaced with "0.", and a leading zero not followed by a dot clears the field.
                if (stringNumber.startsWith(".")) {
                    editText.setText("0.");
                }
                if (stringNumber.startsWith("0")) {
                    if (!stringNumber.startsWith("0.")) {
                        editText.setText("");
                    }
                }
                String originalString = editText.getText().toString();

                // Existing separators are stripped so that formatNumber regroups the bare digits
                // rather than counting commas as digits.
                originalString = originalString.replaceAll(separator, "");
                if (!stringNumber.equals(""))
                    editText.setText(formatNumber(originalString));
                // setText puts the cursor at the start, so it is moved back to the end for
                // continued typing.
                editText.setSelection(editText.getText().toString().length());

            }
            editText.addTextChangedListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            editText.addTextChangedListener(this);
        }
    }


}
