/*
 * Searches a view tree depth first for the first TextView whose shown text contains a given
 * string.
 */
package com.belvatec.futbol.controler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks through a view tree for what the user sees. */
public final class TestViews {

    private TestViews() {
    }

    public static TextView findText(View view, String text) {
        // A view is checked before its children, so the outermost match wins; an empty string
        // matches the first TextView reached.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
