// Stand-in for the JPush push SDK's TagAliasCallback (the SDK is not served by any public
// registry): told the outcome of JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 when the alias and tags were registered, otherwise an error code
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
