// Stand-in for the maker's water-ripple animation driver: it only keeps the view it drives.
package water;

import com.oplus.alarmclock.view.water.WaterClockView;

public class WaterClockHelper {
    private WaterClockView view;

    public void init(Object activity, Object dial, Object text, Object listener, WaterClockView view, Object config) {
        this.view = view;
    }

    public WaterClockView getView() {
        return view;
    }
}
