/*
 * Provides a small on-screen integer calculator whose digit, operator, delete and clear buttons
 * edit two parallel lists: entered numbers and the operator codes between them. After every edit
 * runCalculations rebuilds the formula text and evaluates it, doing multiplication and division
 * before addition and subtraction. Results go to two identical pairs of formula and output views.
 * A tag taken from the launching intent decides whether the layout is turned upside down and
 * labels every analytics report of a key press.
 */
package com.velsabex.magic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsabex.magic.MagicApp;
import com.velsabex.magic.R;
import com.velsabex.magic.fragment.CounterFragment;
import com.velsabex.magic.util.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class CalculatorActivity extends MagicActivity {

    /**
     * Operator codes stored in listOfOperations; codes other than these four fall through both
     * evaluation passes without changing anything.
     */
    private static final int PLUS = 1;
    private static final int MINUS = 2;
    private static final int MULTIPLY = 3;
    private static final int DIVIDE = 4;

    /**
     * Tag value read in onCreate; used for the rotation check and passed with each analytics key
     * press.
     */
    private String tag;
    private AnalyticsHelper analytics = MagicApp.getAnalytics();
    /**
     * Entry invariant: listOfNumbers holds either as many entries as listOfOperations (entry ends
     * in an operator, or is empty) or exactly one more, and operation i joins number i to number i
     * + 1.
     */
    private List<Integer> listOfOperations = new ArrayList<>();
    private List<Integer> listOfNumbers = new ArrayList<>();
    /**
     * Both views of each formula/output pair always receive the same text.
     */
    TextView formula;
    TextView formulaTop;
    TextView output;
    TextView outputTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras holding the CounterFragment.FRAGMENT_TAG string, because
        // the rotation check and analytics both read it.
        tag = getIntent().getExtras().getString(CounterFragment.FRAGMENT_TAG);
        setContentView(R.layout.activity_calculator);
        // Views are looked up only after setContentView, and rotateViews runs after setupViews
        // because both use findViewById on the inflated layout.
        setupViews();
        rotateViews();
    }

    private void setupViews() {
        setupNumView(R.id.num1, 1);
        setupNumView(R.id.num2, 2);
        setupNumView(R.id.num3, 3);
        setupNumView(R.id.num4, 4);
        setupNumView(R.id.num5, 5);
        setupNumView(R.id.num6, 6);
        setupNumView(R.id.num7, 7);
        setupNumView(R.id.num8, 8);
        setupNumView(R.id.num9, 9);
        setupNumView(R.id.num0, 0);
        formula = findViewById(R.id.font_view_calculator_formula);
        formulaTop = findViewById(R.id.font_view_calculator_formula_top);
        output = findViewById(R.id.font_view_calculator_output);
        outputTop = findViewById(R.id.font_view_calculator_output_top);
        findViewById(R.id.font_view_calculator_plus).setOnClickListener(operatorClick(PLUS));
        findViewById(R.id.font_view_calculator_minus).setOnClickListener(operatorClick(MINUS));
        findViewById(R.id.font_view_calculator_multiple).setOnClickListener(operatorClick(MULTIPLY));
        findViewById(R.id.font_view_calculator_divide).setOnClickListener(operatorClick(DIVIDE));
        findViewById(R.id.font_view_calculator_delete).setOnClickListener(deleteClick());
        findViewById(R.id.font_view_calculator_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh empty lists make runCalculations take its empty branch and blank all four
                // texts.
                listOfOperations = new ArrayList<>();
                listOfNumbers = new ArrayList<>();
                runCalculations();
            }
        });
        findViewById(R.id.font_view_calculator_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void rotateViews() {
        // Only the TOP tag turns the whole calculator layout by 180 degrees; any other tag leaves
        // it upright.
        if (tag.equals(MainActivity.TOP)) {
            findViewById(R.id.layout_calculator).setRotation(180);
        }
    }

    private void setupNumView(int resId, final int number) {
        findViewById(resId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal sizes mean the entry is empty or ends in an operator, so the digit starts
                // a new number instead of extending one.
                if (listOfNumbers.size() == listOfOperations.size()) {
                    listOfNumbers.add(number);
                } else if (listOfNumbers.size() > 0) {
                    // append the digit to the last number, at most four digits
                    String lastNumber = Integer.toString(
                            listOfNumbers.get(listOfNumbers.size() - 1));
                    lastNumber += Integer.toString(number);
                    // Digits are appended as text, so 12 then 3 gives "123" and becomes 123, while
                    // a fifth digit after 1234 gives "12345" and the press is dropped; a leading 0
                    // vanishes on parse ("05" becomes 5).
                    if (lastNumber.length() <= 4) {
                        listOfNumbers.set(listOfNumbers.size() - 1, Integer.parseInt(lastNumber));
                    }
                }
                runCalculations();
                // Analytics gets the button's own label text, so the reported key matches what is
                // shown on the button.
                analytics.calculatorKeyPress(tag, ((TextView)v).getText());
            }
        });
    }

    private View.OnClickListener operatorClick(final int operation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An operator is accepted only right after a number, which keeps the
                // one-more-number invariant; a second operator in a row is ignored, yet the press
                // is still reported.
                if (listOfOperations.size() < listOfNumbers.size()) {
                    listOfOperations.add(operation);
                    runCalculations();
                }
                analytics.calculatorKeyPress(tag, ((TextView)v).getText());
            }
        };
    }

    private View.OnClickListener deleteClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listOfNumbers.size() > 0) {
                    String lastNumber = Integer.toString(listOfNumbers.get(listOfNumbers.size() - 1));
                    // Delete removes the trailing operator first if there is one; otherwise it
                    // drops the last digit of the last number, removing the number entirely when
                    // it has only one digit.
                    if (listOfOperations.size() == listOfNumbers.size()) {
                        listOfOperations.remove(listOfOperations.size() - 1);
                    } else if (lastNumber.length() > 1) {
                        // For example 123 becomes "12" and is stored as 12.
                        listOfNumbers.set(listOfNumbers.size() - 1,
                                Integer.valueOf(lastNumber.substring(0, lastNumber.length() - 1)));
                    } else {
                        listOfNumbers.remove(listOfNumbers.size() - 1);
                    }
                    runCalculations();
                    analytics.calculatorKeyPress(tag, ((TextView)v).getText());
                }

            }
        };
    }

    /**
     * Rebuilds the formula text from the lists, then evaluates copies in two passes: the first
     * folds every × and ÷ into its left operand, the second runs the remaining + and − from left
     * to right into count.
     */
    private void runCalculations() {

        String equation = "";
        long count = 0;
        // Set when a product leaves the int range or a number is divided by zero.
        boolean tooBig = false;
        // Copies are shrunk during evaluation, so the entered lists stay untouched for later
        // edits.
        List<Integer> holderInts = new ArrayList<>(listOfNumbers);
        List<Integer> holderOps = new ArrayList<>(listOfOperations);

        if (holderInts.size() > 0) {
            for (int i = 0; i < listOfNumbers.size(); i++) {
                equation += String.valueOf(holderInts.get(i)) + " ";
                if (i < holderOps.size()) {
                    // Called before any copy is modified, so index i still names the operator
                    // after number i; a trailing operator is printed but never evaluated.
                    equation += getOperatorString(i);
                }
            }

            // first pass: multiplication and division
            int currentNumber;
            int nextNumber;
            // The loop stops before the last number, so a trailing operator is never read; e.g. 12
            // + 3 × 4 starts as [12, 3, 4] with [+, ×] and leaves [12, 12] with [+].
            for (int i = 0; i < holderInts.size(); i++) {
                currentNumber = holderInts.get(i);
                if (i + 1 < holderInts.size()) {
                    nextNumber = holderInts.get(i + 1);
                    switch (holderOps.get(i)) {
                        case MULTIPLY:
                            // The product is computed in long so that going past Integer.MAX_VALUE
                            // can be detected before it is cast back to int.
                            long product = (long) currentNumber * nextNumber;
                            tooBig |= product > Integer.MAX_VALUE;
                            holderInts.set(i, (int) product);
                            holderInts.remove(i + 1);
                            holderOps.remove(i);
                            // Stepping back re-examines the merged value against the next
                            // operator, so 2 × 3 × 4 collapses to 6 and then to 24 in one pass.
                            i--;
                            break;
                        case DIVIDE:
                            tooBig |= nextNumber == 0;
                            // Division truncates toward zero (7 ÷ 2 gives 3); a zero divisor
                            // stores 0 and marks the result as too big.
                            holderInts.set(i, nextNumber == 0 ? 0 : currentNumber / nextNumber);
                            holderInts.remove(i + 1);
                            holderOps.remove(i);
                            i--;
                            break;
                        default:
                            break;
                    }
                }
            }

            // second pass: addition and subtraction
            for (int i = 0; i < holderInts.size(); i++) {
                currentNumber = holderInts.get(i);
                // After the first pass only + and − codes remain, and operator i − 1 applies to
                // number i; [12, 12] with [+] gives 12 then 24.
                if (i - 1 >= 0) {
                    switch (holderOps.get(i - 1)) {
                        case PLUS:
                            count += currentNumber;
                            break;
                        case MINUS:
                            count -= currentNumber;
                            break;
                        default:
                            break;
                    }
                } else {
                    // The first remaining number seeds the running total.
                    count = currentNumber;
                }
            }
            // The formula shows the entry followed by an equals sign, e.g. "12 + 3 × 4  =  ".
            formula.setText(equation + " = " + " ");
            formulaTop.setText(equation + " = " + " ");
            // Results of 10000 or more, overflowing products and division by zero show the too-big
            // text instead of digits.
            if (count < 10000 && !tooBig) {
                output.setText(Long.toString(count));
                outputTop.setText(Long.toString(count));
            } else {
                output.setText(getString(R.string.calculator_too_big));
                outputTop.setText(R.string.calculator_too_big);
            }
        } else {
            formula.setText("");
            formulaTop.setText("");
            output.setText("");
            outputTop.setText("");
        }
    }

    /**
     * Maps the operator code at index i of the entered list to its string resource followed by a
     * space, and returns null for any other code.
     */
    private String getOperatorString(int i) {
        String s = null;
        switch (listOfOperations.get(i)) {
            case PLUS:
                s = getString(R.string.plus) + " ";
                break;
            case MINUS:
                s = getString(R.string.minus) + " ";
                break;
            case MULTIPLY:
                s = getString(R.string.multiply) + " ";
                break;
            case DIVIDE:
                s = getString(R.string.divide) + " ";
                break;
            default:
                break;
        }
        return s;
    }
}
