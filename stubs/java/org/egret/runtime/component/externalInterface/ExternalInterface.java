// Stand-in for the Egret runtime's native-function bridge
// (org.egret.runtime.component.externalInterface.ExternalInterface): a call goes to the callback
// registered on the player stand-in under the same name.
package org.egret.runtime.component.externalInterface;

import org.egret.runtime.core.AndroidNativePlayer;

public class ExternalInterface {

    public static void callNativeFunction(String name, String value) {
        AndroidNativePlayer.callExternal(name, value);
    }
}
