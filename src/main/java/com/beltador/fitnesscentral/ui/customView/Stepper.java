/*
 * Shows a whole number between a minus and a plus button and moves it one step per click, within 0
 * to a settable maximum. Clicks and both setters all end in update(), which rewrites the text and
 * enables each button only while a step in its direction is possible.
 */
package com.beltador.fitnesscentral.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number the member steps down with "-" and up with "+", between 0 and the maximum. Each button
 * is disabled at its end of the range.
 */
public class Stepper extends LinearLayout {

    /**
     * Both start at 0, so a new stepper shows 0 with both buttons disabled until setMaxNumber
     * raises the maximum.
     */
    private int currentNumber = 0;
    private int maxNumber = 0;
    private final Button minus, plus;
    private final TextView number;

    public Stepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        minus = new Button(context);
        minus.setText("\u2212");
        number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setMinEms(3);
        number.setTextSize(20);
        plus = new Button(context);
        plus.setText("+");

        addView(minus);
        addView(number);
        addView(plus);

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the count at 0 even if this listener runs while the button is
                // disabled.
                if (currentNumber > 0) setCurrentNumber(currentNumber - 1);
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentNumber < maxNumber) setCurrentNumber(currentNumber + 1);
            }
        });

        update();
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    public void setCurrentNumber(int currentNumber) {
        // The value is not clamped: setCurrentNumber(5) with a maximum of 3 shows 5, with plus
        // disabled and minus enabled.
        this.currentNumber = currentNumber;
        update();
    }

    /**
     * A number above the new maximum is brought down to it.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        // Only the top is clamped: a count of 5 becomes 3 under a new maximum of 3, and plus is
        // then disabled.
        if (currentNumber > maxNumber) currentNumber = maxNumber;
        update();
    }

    private void update() {
        number.setText(String.valueOf(currentNumber));
        minus.setEnabled(currentNumber > 0);
        plus.setEnabled(currentNumber < maxNumber);
    }
}
