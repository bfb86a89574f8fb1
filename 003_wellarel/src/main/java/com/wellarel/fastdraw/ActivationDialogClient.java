/*
 * Answers the activation dialog's request for proxy settings by constructing a new ProxyPrompt.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.IActivationDialogClient;
import com.wellarel.commons.proxy.ProxyPrompt;

public class ActivationDialogClient implements IActivationDialogClient
{
	public void showProxyConfigDialog()
	{
		new ProxyPrompt();
	}

}
