/*
 * Callbacks for an ad's life cycle: load start, success with network details and eCPM, failure,
 * close, click, and whether a reward was completed.
 */
package ad.splash.view;

import com.androidx.core.entry.CoreEntry;


public interface AdEventListener {
    //开始加载
    void onLoad(String source,String placement);

    /**
     * Callers pass network-specific details of the ad that succeeded in sceneId, type and channel.
     */
    void onSuccess(String source, String placement, String sceneId,String type,String ecpm,String channel,CoreEntry coreEntry);
    //加载错误
    void onFail(String source,String placement,String errorMessage);

    void onClose(String source,String placement);
    void onClick(String source,String placement);

    void onRewardComplete(int quantity,String name);

    void onRewardNoComplete();
}
