package Basketball;

/** The name piece 7 uses for the game model (members in Tournament). */
class Settings extends CourtModel {
    Settings(BasketballCanvas canvas) {
        super(canvas);
    }
}
