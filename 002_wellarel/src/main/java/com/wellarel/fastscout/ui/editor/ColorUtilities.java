/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.wellarel.fastscout.ui.editor;

class ColorUtilities {
}
