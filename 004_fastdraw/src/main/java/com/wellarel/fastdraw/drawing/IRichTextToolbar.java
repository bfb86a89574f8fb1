/*
 * Callback that lets a toolbar refresh its controls from an HTML editor.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.editor.HtmlEditor;

interface IRichTextToolbar
{
    void doUpdateState( HtmlEditor editor );
}
