// Stand-in for appcompat-v7's Toolbar (appcompat-v7 is not served): only the view type that Recorder casts to.
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {
    public Toolbar(Context context) { super(context); }
}
