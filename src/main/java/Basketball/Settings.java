package Basketball;

/** The game model; its members are in Tournament. */
class Settings extends CourtModel {
    Settings(BasketballCanvas canvas) {
        super(canvas);
    }
}
