/*
 * Checks ThousandsSeparatorWatcher on an EditText: "1234567" reads "1,234,567", existing commas
 * are regrouped so "1,234,5678" reads "12,345,678", and "05" leaves the field empty.
 */
package ir.lanririx.lanririx.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThousandsSeparatorWatcherTest {

    @Test
    public void groupsDigitsByThousandsAndDropsALeadingZero() {
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        amount.addTextChangedListener(new ThousandsSeparatorWatcher(amount));
        amount.setText("1234567");
        assertEquals("1,234,567", amount.getText().toString());
        amount.setText("1,234,5678");
        assertEquals("12,345,678", amount.getText().toString());
        amount.setText("05");
        assertEquals("", amount.getText().toString());
    }
}
