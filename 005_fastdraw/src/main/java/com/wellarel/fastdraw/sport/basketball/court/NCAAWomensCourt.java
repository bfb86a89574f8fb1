package com.wellarel.fastdraw.sport.basketball.court;

/**
 * The NCAA women's court: the lines of the pre-2019 NCAA court.
 */
public class NCAAWomensCourt extends NCAAMensCourt {

    /**
     * Only the league differs. Every line comes from NCAAMensCourt.
     */
    @Override
    public BasketballCourt.League getLeague() {
        return BasketballCourt.League.NCAAWomens;
    }
}
