// Stand-in for the JiaoZi player's manager (cn.jzvd): releases the players and takes the back press
// for a full-screen one.
package cn.jzvd;

import java.util.ArrayList;

public class h {

    static final ArrayList<JzvdStd> players = new ArrayList<>();

    // Releases every player.
    public static void a() {
        for (JzvdStd player : players) {
            player.url = null;
        }
        players.clear();
    }

    // A full-screen player takes the back press and returns to its normal size.
    public static boolean b() {
        for (JzvdStd player : players) {
            if (player.screen == 1) {
                player.screen = 0;
                return true;
            }
        }
        return false;
    }
}
