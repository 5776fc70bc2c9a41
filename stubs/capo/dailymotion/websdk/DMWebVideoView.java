// Stand-in for the Dailymotion web SDK's player view, which no registry reached here serves: a
// plain WebView with the constructor the app calls.
package capo.dailymotion.websdk;

import android.content.Context;
import android.webkit.WebView;

public class DMWebVideoView extends WebView {
    public DMWebVideoView(Context context) {
        super(context);
    }
}
