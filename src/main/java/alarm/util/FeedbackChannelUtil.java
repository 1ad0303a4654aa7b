/*
 * Both feedback methods only write a debug log line and do nothing else, so callers get no SDK
 * setup and no page opened.
 */
package alarm.util;

import android.content.Context;

import log.Logger;

public class FeedbackChannelUtil {
    public void initFeedbackSdk() {
        Logger.debug("FeedbackMultiChannelUtil", "initFeedbackSDK,there is no need to implement anything");
    }

    public void openFeedbackPage(Context context) {
        Logger.debug("FeedbackMultiChannelUtil", "openFeedbackPage,there is no need to implement anything");
    }
}
