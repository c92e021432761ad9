/* Stand-in for the UC game SDK: the parameters of an SDK call. */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {

    public Object get(String key, Object defaultValue) {
        return containsKey(key) ? get(key) : defaultValue;
    }
}
