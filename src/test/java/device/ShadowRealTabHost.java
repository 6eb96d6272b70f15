package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a phone: Robolectric's own TabHost shadow keeps the tabs in
 * a list and never adds their indicator views to the TabWidget, whose children Tick styles.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The tab specs' own code too: Robolectric's keeps the indicator out of the spec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
