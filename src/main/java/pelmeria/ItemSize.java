package pelmeria;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * @System :In this system it is responsible for the
 *          set item sizes and font sizes
 */

public class ItemSize {
	/**
	 * @Function_Name :setViewSize Parameters
	 *                :deviceWidth->Device Screen Width,deviceHeight->Device
	 *                Screen Height,percentageWidth->we want To set the width
	 *                percent for an element,percentageHeight->we want set the
	 *                height percentage for an element,view->we want set the
	 *                percentage for an object Reults :size based on mobile size
	 */
	public void setViewSize(int deviceWidth, int deviceHeight,
			int percentageWidth, int percentageHeight, View view) {
		// Size Calculation Business Logic
		int ItemWidth = (deviceWidth * percentageWidth) / 100;
		// Multiply before dividing so integer division does not lose the percent: 1920 * 25 / 100
		// = 480, and 1080 * 33 / 100 = 356 because the .4 is dropped.
		int ItemHeight = (deviceHeight * percentageHeight) / 100;

		// View Set Body View Object Converter
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// This edits the view's existing params, so getLayoutParams must not be null: the view
		// needs a parent or params already set.
		params.width = ItemWidth;
		params.height = ItemHeight;
		// Setting the params back makes the view request a new layout at the changed size.
		view.setLayoutParams(params);
	}

	/**
	 * @Function_Name :setFontSize Parameters :percentage->we want set the
	 *                percentage for an element,screenInch->knowning the mobile
	 *                screen inches,textview:we want set text based on mobile and
	 *                percentage mention. Reults :size based on mobile size
	 */
	public void setFontSize(int percentage, double screenInch, TextView textview) {
		// Font size grows with the screen: 10 percent on a 5.0 inch screen gives 10 * 5.0 / 4 =
		// 12.5.
		double widhCalc = (percentage * (screenInch) / 4);
		// setTextSize(float) reads the value in sp.
		textview.setTextSize((float) widhCalc);
	}
	
	/**
	 * @Function_Name :setRoundViewSize :Business Logic
	 * */
	public void setRoundViewSize(int deviceWidth, int deviceHeight,
			int percentageWidth, int percentageHeight, View view) {
		// Size Calculation Business Logic
		int ItemWidth = (deviceWidth * percentageWidth) / 100;
		int ItemHeight = (deviceHeight * percentageWidth) / 100;

		// View Set Body View Object Converter
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ItemWidth;
		// Height takes the width value so the view is square, e.g. 1080 * 20 / 100 = 216 on both
		// sides; deviceHeight has no effect on the size.
		params.height = ItemWidth;
		view.setLayoutParams(params);
	}
}
