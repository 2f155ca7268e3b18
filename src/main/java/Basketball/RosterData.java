package Basketball;

/** The game model; its members are in Tournament. */
class RosterData extends Settings {
    RosterData(BasketballCanvas canvas) {
        super(canvas);
    }
}
