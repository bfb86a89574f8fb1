package com.wellarel.commons.ui;

import java.awt.event.MouseAdapter;

/**
 * One adapter for mouse, mouse motion and mouse wheel events.
 */
public abstract class MouseMultiAdapter extends MouseAdapter {
}
