/*
 * Names of the subtrees the managers work on; each manager here asserts that its tree's name
 * equals one of these toString values.
 */
package com.wellarel.fastscout.datamanagers;

public enum SubTreeType {
    MYTEAM("myteam"),
    DOCUMENTS("documents"),
    QUERY ("query"),
    REPORTS ("reports"),
    TOPICS ("topics"),
    EXTERN ("extern"),
    CUSTOMTEMPLATES ("customTemplates"),
    ANALYTICS (AnalyticsManager.ANALYTICS);

    private String treeName;

    SubTreeType(String treeName) {
        this.treeName = treeName;
    }

    public String toString() {
        return treeName;
    }
}
