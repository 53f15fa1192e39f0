/*
 * Drives the calculator the way a user reaches it. openFrom builds the main screen, clicks one
 * counter's calculator button, checks that the started intent names CalculatorActivity and builds
 * that activity from the same intent. It keeps the result in the calculator field, which press and
 * text then read. The tests check the calculator's rotation for each counter, operator precedence,
 * the entry rules, the too-big message and the analytics line that a key press logs.
 */
package com.velsabex.magic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velsabex.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * Set only by openFrom, so every test must call openFrom before press or text.
     */
    private CalculatorActivity calculator;

    /** Taps the calculator button of a counter on the main screen and opens what it starts. */
    private CalculatorActivity openFrom(String tag) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.image_button_calculator).performClick();
        // The click only records the intent in the shadow and starts nothing. Building the
        // activity from that same intent is what lets the calculator differ by counter, as the
        // rotation checks show.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), intent.getComponent().getClassName());
        calculator = Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
        return calculator;
    }

    private void press(int... ids) {
        for (int id : ids) {
            calculator.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    @Test
    public void computesMultiplicationBeforeAddition() {
        openFrom(MainActivity.BOTTOM);
        // The bottom counter's calculator stays upright, while topCounterCalculatorIsTurned
        // expects the top one turned 180 degrees.
        assertEquals(0f, calculator.findViewById(R.id.layout_calculator).getRotation(), 0f);
        press(R.id.num1, R.id.num2, R.id.font_view_calculator_plus, R.id.num3,
                R.id.font_view_calculator_multiple, R.id.num4);
        // Multiplication binds first: 12 + 3 x 4 is 12 + 12 = 24, not 15 x 4 = 60. Both output
        // views and both formula views must agree.
        assertEquals("24", text(R.id.font_view_calculator_output));
        assertEquals("24", text(R.id.font_view_calculator_output_top));
        assertEquals("12 + 3 x 4  =  ", text(R.id.font_view_calculator_formula));
        assertEquals("12 + 3 x 4  =  ", text(R.id.font_view_calculator_formula_top));
        // Uses MainActivityTest's package-private log check: the last key, x, must be logged with
        // the bottom tag.
        MainActivityTest.assertLogged("calculator_key_press", "key_press=x", "tag=bottom");
    }

    @Test
    public void topCounterCalculatorIsTurned() {
        openFrom(MainActivity.TOP);
        assertEquals(180f, calculator.findViewById(R.id.layout_calculator).getRotation(), 0f);
    }

    @Test
    public void keysFollowTheEntryRules() {
        openFrom(MainActivity.BOTTOM);
        press(R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5);
        // Only four digits are kept, so the fifth press, 5, is dropped.
        assertEquals("1234", text(R.id.font_view_calculator_output));

        press(R.id.font_view_calculator_divide, R.id.font_view_calculator_minus, R.id.num2);
        // A minus straight after divide is ignored, so the sum is 1234 / 2 = 617 and the formula
        // keeps the divide sign.
        assertEquals("617", text(R.id.font_view_calculator_output));
        assertEquals("1234 / 2  =  ", text(R.id.font_view_calculator_formula));

        press(R.id.font_view_calculator_delete, R.id.font_view_calculator_delete);
        // Each delete removes one entry, first the 2 and then the divide sign.
        assertEquals("1234  =  ", text(R.id.font_view_calculator_formula));
        press(R.id.font_view_calculator_plus, R.id.font_view_calculator_delete, R.id.font_view_calculator_delete);
        // Plus then one delete removes only the plus; the second delete takes the last digit,
        // leaving 123.
        assertEquals("123  =  ", text(R.id.font_view_calculator_formula));

        press(R.id.num4, R.id.font_view_calculator_multiple, R.id.num9);
        // 1234 x 9 = 11106 must show the too-big message on both outputs instead of a number.
        assertEquals(calculator.getString(R.string.calculator_too_big), text(R.id.font_view_calculator_output));
        assertEquals(calculator.getString(R.string.calculator_too_big), text(R.id.font_view_calculator_output_top));

        press(R.id.font_view_calculator_clear);
        for (int id : new int[] {R.id.font_view_calculator_formula, R.id.font_view_calculator_formula_top,
                R.id.font_view_calculator_output, R.id.font_view_calculator_output_top}) {
            assertEquals("", text(id));
        }

        // A second clear on an already empty calculator must leave it usable. Dividing 5 by 0 must
        // also give the too-big message.
        press(R.id.font_view_calculator_clear, R.id.num5, R.id.font_view_calculator_divide, R.id.num0);
        assertEquals(calculator.getString(R.string.calculator_too_big), text(R.id.font_view_calculator_output));
        press(R.id.font_view_calculator_clear);
        // Three rounds build 9999 x 9999 x 9999 x, and the final 9 brings the product to about 9 x
        // 10^12, which must also end in the too-big message.
        for (int i = 0; i < 3; i++) {
            press(R.id.num9, R.id.num9, R.id.num9, R.id.num9, R.id.font_view_calculator_multiple);
        }
        press(R.id.num9);
        assertEquals(calculator.getString(R.string.calculator_too_big), text(R.id.font_view_calculator_output));

        press(R.id.font_view_calculator_close);
        // Close only finishes the calculator activity.
        assertTrue(calculator.isFinishing());
    }
}
