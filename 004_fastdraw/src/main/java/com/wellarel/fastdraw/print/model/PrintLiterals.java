/*
 * Gives named access to fixed print texts, such as the page header, the contents headings and the
 * intentionally blank notice, each read from the shared Print resource bundle on every call.
 */
package com.wellarel.fastdraw.print.model;

import java.util.ResourceBundle;

public class PrintLiterals {
    public static final String PRINT_BUNDLE = "com.wellarel.fastdraw.print.Print";
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(PRINT_BUNDLE);

    public String getPageHeader() {
        return resourceBundle.getString("playbook.page.header");
    }

    public String getTableOfContents() {
        return resourceBundle.getString("table.of.contents");
    }

    public String getPlaybookTableOfContentsCont() {
        return resourceBundle.getString("playbook.contents.cont");
    }

    public String getChapterTableOfContentsCont() {
        return resourceBundle.getString("chapter.contents.cont");
    }

    public String getIntentionallyBlank() {
        return resourceBundle.getString("intentionally.blank");
    }
}
