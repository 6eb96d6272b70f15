package pelmeria;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * @System :In this system it is responsible for the
 *          set item cordinartes in linear layout
 */

public class LinearItem {
    /**
     * Gives the view new RelativeLayout params with wrap_content size, dropping any earlier size
     * and rules. margin must be "top", "left" or "right"; anything else, null included, leaves all
     * margins at 0.
     */
    public void setViewPosition(int deviceWidth, int deviceHeight, int percentage, String margin, View view) {
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        if("top".equals(margin)){
            int yPos=(percentage*deviceHeight)/100;
            llp.setMargins(0, yPos, 0, 0); // llp.setMargins(left, top, right, bottom);
        }else if("left".equals(margin)){
            int xPos=(percentage * deviceWidth)/100;
            llp.setMargins(xPos, 0, 0, 0); // llp.setMargins(left, top, right, bottom);
        }else if("right".equals(margin)) {
            int xPos=(percentage * deviceWidth)/100;
            llp.setMargins(0, 0, xPos, 0);
        }
        view.setLayoutParams(llp);
    }
}
