// Stand-in for the JiaoZi video player view (cn.jzvd), which no served package has under these
// names: it keeps the source it is given and shows its thumbnail; it plays nothing.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JzvdStd extends FrameLayout {

    // The player's own controls, which the details screen hides
    public View ak, ac, U, ad, r;
    // The thumbnail
    public ImageView ab;

    // The source given to a(); null once the player is released
    public String url;
    public int screen;

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        ab = new ImageView(context);
        addView(ab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ak = new View(context);
        ac = new View(context);
        U = new View(context);
        ad = new View(context);
        r = new View(context);
    }

    // Sets the source: the video's URL, its title and the screen mode (1 is full screen).
    public void a(String url, String title, int screen) {
        this.url = url;
        this.screen = screen;
        h.players.add(this);
    }
}
