/*
 * Helpers behind the menu and board screens: a static device key hash, and hit tests that turn
 * touch coordinates into a button index, a hitbox id or a board cell. The positions come from the
 * layout held on the application object.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import jw.game.chess.pub.MyApplication;

public class BoardUtils

{
    public static String getdeviceKey(String permision, ContentResolver cr)
    {
        String key="";
        try {
            // MD5 of "d", the device's ANDROID_ID, "d", the given string and "520", concatenated;
            // if MD5 is unavailable the key is the empty string.
            key = HashUtil.md5("d"+android.provider.Settings.System.getString(cr, Settings.Secure.ANDROID_ID)+"d"+permision+"520");
        }catch (NoSuchAlgorithmException e){
            key="";
        }
        return key;
    }
    public static void log(String message)
    {
    }


    /**
     * Left and top edges are excluded and right and bottom included; the lowest matching index
     * wins, and -1 means no button.
     */
    public int getButtonAt(MyApplication app, float x, float y) {
        for (int i = 0; i < app.layout.buttonXPositions.length; i++) {
            if ((app.layout.buttonXPositions[i] < x && app.layout.buttonXPositions[i] + app.layout.buttonWidth >= x)) {
                if ((app.layout.buttonYPositions[i] < y && app.layout.buttonYPositions[i] + app.layout.buttonHeight >= y)) return i;
            }
        }
        return -1;
    }

    /**
     * Left and top edges are included and right and bottom excluded, so a box spanning 10 to 20
     * takes x = 10 but not x = 20; the first box in list order wins, and a null list gives -1.
     */
    public int getButton(MyApplication app, int x, int y, List<Hitbox> hitboxes) {
        if (hitboxes != null) {
            for (Hitbox h : hitboxes) {
                if ((x >= h.getLeft() && x < h.getRight()))
                    if ((y >= h.getTop() && y < h.getBottom())) return h.getId();
            }
        }
        return -1;
    }

    public PieceHit evtToCoords(MyApplication app, Board board, float x, float y) {
        // Non-positive coordinates are moved to 1, so a touch on or past the top or left edge can
        // still hit a cell.
        if (x <= 0) x = 1;
        if (y <= 0) y = 1;

        int vPos = -1;
        // The column is the first one whose span [position, position + qiziWidth) holds x.
        for (int i = 0; i < app.layout.qiziXPositions.length; i++) {
            if (app.layout.qiziXPositions[i] <= x && (app.layout.qiziXPositions[i] + app.layout.qiziWidth) > x) {
                vPos = i;
                break;
            }
        }

        int hPos = -1;
        for (int i = 0; i < app.layout.qiziYPositions.length; i++) {

            // Rows use qiziWidth as their height too, so cells are tested as squares.
            if (app.layout.qiziYPositions[i] <= y && (app.layout.qiziYPositions[i] + app.layout.qiziWidth) > y) {
                hPos = i;
                break;
            }
        }

        // The grid is indexed [row][column]; null when either axis finds no cell.
        if (vPos > -1 && hPos > -1) return new PieceHit(board.getGrid()[hPos][vPos], hPos, vPos);
        return null;
    }

}
