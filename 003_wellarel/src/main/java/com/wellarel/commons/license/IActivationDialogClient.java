/*
 * Callback for a client that can open a proxy configuration dialog.
 */
package com.wellarel.commons.license;

public interface IActivationDialogClient {

	public void showProxyConfigDialog();
}
