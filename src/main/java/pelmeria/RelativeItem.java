package pelmeria;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * @System :In this system it is responsible for the
 *          set item cordinartes in relative layout
 */

public class RelativeItem {
    /**
     * Like LinearItem, but also adds a placement rule: top centers horizontally, and left and
     * right pin to that parent edge with the margin as the inset. Any other margin value adds no
     * rule.
     */
    public void setViewPosition(int deviceWidth, int deviceHeight, int percentage, String margin, View view) {
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        if("top".equals(margin)){
            // For example, 10 percent of 1920 gives a 192 px top margin.
            int yPos=(percentage*deviceHeight)/100;
            llp.setMargins(0, yPos, 0, 0); // llp.setMargins(left, top, right, bottom);
            llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else if("left".equals(margin)){
            int xPos=(percentage * deviceWidth)/100;
            llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llp.setMargins(xPos, 0, 0, 0); // llp.setMargins(left, top, right, bottom);
        }else if("right".equals(margin)) {
            int xPos=(percentage * deviceWidth)/100;
            llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llp.setMargins(0, 0, xPos, 0);
        }
        view.setLayoutParams(llp);
    }
}
