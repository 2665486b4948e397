/*
 * Defines the view calls that deliver a game list or report none, alongside a presenter interface
 * that adds nothing.
 */
package com.tordelia.pupolar.app.game.mygames;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;

public class MyGamesContract
{
    public interface MyGamesView
    {
        public void showGames(MyGameBundle result);

        public void showEmpty();
    }

    public interface MyGamesPresenter extends BasePresenter2
    {
        
    }
}
