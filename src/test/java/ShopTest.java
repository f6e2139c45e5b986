/*
 * Buys an item from the shop in a new game: the first send fails, then two payments are made, and
 * the item appears only after the second, in the next free held-items slot. Key -7 opens the shop
 * from play, and pressing it again goes back to play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    @Test
    public void theShopSendsAndTwoPaymentsGiveTheItem() {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        Phone.press(game, -7);
        Phone.waitFor("the shop", () -> game.screenState == 105);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> game.screenState == 3);

        Phone.press(game, -7);
        Phone.waitFor("the shop", () -> game.screenState == 105);
        int items = game.collectCount;
        // The shop redraws at once, so the failure may cover the sending alert straight away.
        Phone.press(game, 51);
        RegisterTest.failsOnce(game);
        Phone.pay(game);
        // After one payment level2 reads 1 and nothing has been granted yet. The second payment
        // returns to play and puts kind 3 at index items.
        assertEquals(1, game.level2);
        assertEquals(items, game.collectCount);
        Phone.pay(game);
        Phone.waitFor("play", () -> game.screenState == 3);
        assertEquals(items + 1, game.collectCount);
        assertEquals(3, game.heldItems[items]);
    }
}
