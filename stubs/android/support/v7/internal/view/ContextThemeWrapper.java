// Stand-in for the old name of appcompat's ContextThemeWrapper: appcompat 23.2.1 moved the class to
// android.support.v7.view. This one extends it and adds nothing.
package android.support.v7.internal.view;

import android.content.Context;

public class ContextThemeWrapper extends android.support.v7.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
