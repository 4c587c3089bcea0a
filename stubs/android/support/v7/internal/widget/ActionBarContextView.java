// Stand-in for appcompat-v7's ActionBarContextView (appcompat-v7 is not served): only the view type that Recorder casts to.
package android.support.v7.internal.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ActionBarContextView extends FrameLayout {
    public ActionBarContextView(Context context) { super(context); }
}
