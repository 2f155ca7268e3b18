package Basketball;

/** The name piece 8 uses for the game model (members in Tournament). */
class RosterData extends Settings {
    RosterData(BasketballCanvas canvas) {
        super(canvas);
    }
}
