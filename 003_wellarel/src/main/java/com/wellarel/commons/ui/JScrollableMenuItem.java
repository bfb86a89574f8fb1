package com.wellarel.commons.ui;

/**
 * An item that can be added to a {@link JScrollMenu}.
 */
public interface JScrollableMenuItem {
}
