/*
 * Activation dialog client whose proxy request opens a ProxyPrompt.
 */
package com.wellarel.fastscout;

import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.commons.proxy.ProxyPrompt;

public class ScoutActivationDialogClient implements IActivationDialogClient {

	@Override
	public void showProxyConfigDialog() {
		new ProxyPrompt();
	}

}
