/*
 * Checks the two layouts CardListBuilder makes from a GameListSnapshot: the arena's home cards and
 * the invite picker's grid. Small helpers make games with a chosen resource type and game type,
 * make groups with a subtitle, and read back each card's type number. The home test compares the
 * sequence of card types and the left, centre, right direction cycle. The grid test checks which
 * games pass the filter and the order of their four-column directions.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.bean.LabelBean;
import com.tordelia.pupolar.app.game.gamelist.bean.MineGameBean;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that turn the stored home page into the arena's cards and the invite picker's grid. */
@RunWith(RobolectricTestRunner.class)
public class CardListBuilderTest {

    /**
     * Every game made here has the extra "group", which the home cards show as their kind title.
     * In these tests resType 1 turns a game into a banner on the home list, and gameType 2 marks a
     * battle game.
     */
    private static GameInfo2 game(String id, int resType, int gameType) {
        GameInfo2 info = new GameInfo2();
        info.setSourceId(id);
        info.setName("game " + id);
        info.setResType(resType);
        info.setGameType(gameType);
        info.setExtra("group");
        return info;
    }

    private static GameGroup group(String subtitle, GameInfo2... games) {
        GameGroup group = new GameGroup();
        group.subtitle = subtitle;
        // The games are copied into an ArrayList. The "New" group holds a null entry, and the
        // builder must skip it: only one game card follows that label.
        group.games = new ArrayList<>(Arrays.asList(games));
        return group;
    }

    private static List<Integer> types(List<BaseCardBean> cards) {
        List<Integer> types = new ArrayList<>();
        for (BaseCardBean card : cards) {
            types.add(card.mCardType);
        }
        return types;
    }

    @Test
    public void homeCardsFollowInviteRecentGroupsFooterAndBannersDoNotShiftTheLayoutCycle() {
        GameListSnapshot snapshot = new GameListSnapshot();
        // Game 9 is the user's recent game; this list is passed unchanged into the my-games card.
        snapshot.games = new ArrayList<>(Arrays.asList(game("9", 0, 1)));
        snapshot.groups = Arrays.asList(
                group("Hot", game("1", 0, 1), game("2", 1, 1), game("3", 0, 2), game("4", 0, 1)),
                group("New", game("5", 0, 1), null));

        List<BaseCardBean> cards = CardListBuilder.buildHomeCards(snapshot);
        // invite, recent label, my games, label, game, banner, game, game, label, game, footer
        assertEquals(Arrays.asList(1, 4, 15, 4, 2, 3, 2, 2, 4, 2, 11), types(cards));
        // Index 1 is the recent label, 2 the my-games card, 3 the "Hot" label. Game 2, with
        // resType 1, became the banner at index 5, between games 1 and 3.
        assertEquals(R.string.recent_label, ((LabelBean) cards.get(1)).mLabelRes);
        assertEquals(snapshot.games, ((MineGameBean) cards.get(2)).mMineGameList);
        assertEquals("Hot", ((LabelBean) cards.get(3)).mLabelText);
        assertEquals("2", ((BannerBean) cards.get(5)).mSourceId);
        // left, centre, right: the banner takes no place in the cycle
        GameBean first = (GameBean) cards.get(4);
        GameBean second = (GameBean) cards.get(6);
        GameBean third = (GameBean) cards.get(7);
        // Games 1, 3 and 4 get directions 1, 3 and 2. The banner between games 1 and 3 takes no
        // slot, so game 3 gets the centre value rather than game 4.
        assertEquals(Arrays.asList(1, 3, 2), Arrays.asList(first.mDirection, second.mDirection, third.mDirection));
        // the deep link names the game and its kind: battle games open as battles
        assertEquals("gamecenter://h5.games/1", first.mDeepLink.substring(0, first.mDeepLink.indexOf('?')));
        // Only the part before '?' is compared for game 1. Game 3, a battle game, gets the
        // smallgame scheme instead of gamecenter.
        assertEquals("smallgame", Uri.parse(second.mDeepLink).getScheme());
        assertEquals("group", first.mKindTitle);

        // no games of mine: no recent label and no my-games card
        snapshot.games = new ArrayList<>();
        // Without games of mine, the 4 and 15 after the invite card drop out and the rest is
        // unchanged.
        assertEquals(Arrays.asList(1, 4, 2, 3, 2, 2, 4, 2, 11), types(CardListBuilder.buildHomeCards(snapshot)));
    }

    @Test
    public void inviteGridKeepsOnlyBattleGamesOfAllGroupsInFourColumnCycle() {
        GameListSnapshot snapshot = new GameListSnapshot();
        snapshot.groups = Arrays.asList(
                group("Hot", game("1", 0, 2), game("2", 0, 1), game("3", 0, 2)),
                group("New", game("4", 0, 2), game("5", 1, 2), game("6", 0, 2)));

        List<BaseCardBean> cards = CardListBuilder.buildGridCards(snapshot);
        List<String> ids = new ArrayList<>();
        List<Integer> directions = new ArrayList<>();
        for (BaseCardBean card : cards) {
            assertTrue(card instanceof GameBean);
            ids.add(((GameBean) card).mSourceId);
            directions.add(((GameBean) card).mDirection);
        }
        // Game 2 has gameType 1 and is dropped. Game 5 stays despite resType 1, so the grid
        // filters only on game type and makes no banners.
        assertEquals(Arrays.asList("1", "3", "4", "5", "6"), ids);
        // Four columns give 1, 3, 3, 2 (left, centre, centre, right); the fifth game starts the
        // next row at 1.
        assertEquals(Arrays.asList(1, 3, 3, 2, 1), directions);
    }
}
