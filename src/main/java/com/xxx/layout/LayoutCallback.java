/*
 * Receives each LayoutLoader attempt's AdPlan, null after a failed attempt.
 */
package com.xxx.layout;

import com.xxx.ads.AdPlan;

public interface LayoutCallback {
    void requestXmlCallback(AdPlan adPlan);
}
