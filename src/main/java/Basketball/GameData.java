package Basketball;

/** The game model MainPRG creates (members in Tournament). */
class GameData extends RosterData {
    GameData(BasketballCanvas canvas) {
        super(canvas);
    }
}
