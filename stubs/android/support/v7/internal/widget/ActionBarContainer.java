// Stand-in for appcompat-v7's ActionBarContainer (appcompat-v7 is not served): only the view type that Recorder casts to.
package android.support.v7.internal.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
    public ActionBarContainer(Context context) { super(context); }
}
