/*
 * Fulfils the activation dialog client's proxy request by opening a ProxyPrompt.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.fastscout.proxy.ProxyPrompt;

public class ScoutActivationDialogClient implements IActivationDialogClient {
    
    public void showProxyConfigDialog() {
        new ProxyPrompt();
    }
}
