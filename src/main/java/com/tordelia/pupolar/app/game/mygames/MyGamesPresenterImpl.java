/*
 * Loads the user's games through the shared GamesRepository and forwards each result to the view.
 * Remote and local loads share one callback. It keeps the last result and calls showGames for a
 * non-empty list, or showEmpty otherwise, including when the result or its list is null. Deletion
 * goes straight to the repository with the caller's callback.
 */
package com.tordelia.pupolar.app.game.mygames;

import android.content.Context;

import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;

import java.util.ArrayList;

public class MyGamesPresenterImpl implements MyGamesContract.MyGamesPresenter
{
    private Context context;
    private String category;
    private MyGamesContract.MyGamesView view;
    private MyGameBundle result;

    private GamesRepository manager;

    public MyGamesPresenterImpl(Context context, String category, MyGamesContract.MyGamesView view)
    {
        this.context = context;
        this.category = category;
        this.view = view;
        manager = GamesRepository.getInstance(this.context);
    }

    /**
     * Every result, even null, is stored before it is checked. Nothing is delivered while view is
     * null.
     */
    GamesRepositoryContract.MyGamesCallback loadCallback = new GamesRepositoryContract.MyGamesCallback()
    {
        @Override
        public void onLoaded(MyGameBundle result)
        {
            MyGamesPresenterImpl.this.result = result;
            if (view != null)
            {
                if (MyGamesPresenterImpl.this.result != null && MyGamesPresenterImpl.this.result.games != null && MyGamesPresenterImpl.this.result.games.size() > 0)
                {
                    view.showGames(MyGamesPresenterImpl.this.result);
                }
                else
                {
                    view.showEmpty();
                }
            }
        }
    };

    public void deleteGames(GamesRepositoryContract.DeleteCallback callback, ArrayList<MyGameResponse> gameList)
    {
        manager.deleteMyGames(callback, gameList);
    }

    @Override
    public void start()
    {

    }

    /**
     * Used in place of start, which is empty. It requests the remote games for the category, which
     * the activity passes as null.
     */
    public void start2()
    {
        manager.loadRemoteMyGames(loadCallback, this.category);
    }

    /**
     * Requests the locally stored games into the same callback that remote loads use.
     */
    public void stop()
    {
        manager.loadLocalMyGames(loadCallback, this.category);
    }

    @Override
    public void registerListeners()
    {

    }
}
