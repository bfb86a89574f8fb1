package com.wellarel.fastscout.flexfields;

/**
 * What a FlexEditor asks of the dialog it sits in to fill its choices.
 */
public interface FlexContainer {

    /**
     * The league whose teams and lists fill the editor's choices.
     */
    String getLeague();

    /**
     * @return the conference the team choices are limited to; null for all
     */
    String getConference();
}
