// Stand-in for the maps utility library's IconGenerator: keeps its content view; draws nothing.
package com.google.maps.android.ui;

import android.content.Context;
import android.view.View;

public class b {

    private View contentView;

    public b(Context context) {
    }

    /** setContentView */
    public void a(View contentView) {
        this.contentView = contentView;
    }
}
