// Plain stand-in for the Renlarix ad SDK's fullscreen content controller: closing does nothing.
package com.renlarix.sdk.fullscreen;

public class BaseContentController {
    public interface ContentListener {
    }

    public static void a(BaseContentController controller, ContentListener listener) {}
}
