/*
 * A TextView subclass with no behaviour of its own; the one- and two-argument constructors chain
 * to the three-argument one, passing the platform's textViewStyle attribute so it is styled like a
 * plain TextView.
 */
package com.orange.myorange.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZoningProgressIndicator extends TextView {
    public ZoningProgressIndicator(Context context) {
        this(context, null);
    }

    public ZoningProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ZoningProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
