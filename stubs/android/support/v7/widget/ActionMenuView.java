// Stand-in for appcompat-v7's ActionMenuView (appcompat-v7 is not served): only the view type that Recorder casts to.
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ActionMenuView extends FrameLayout {
    public ActionMenuView(Context context) { super(context); }
}
