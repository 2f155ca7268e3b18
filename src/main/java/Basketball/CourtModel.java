package Basketball;

/** The name pieces 4, 6 and 9 use for the game model (members in Tournament). */
class CourtModel extends Tournament {
    CourtModel(BasketballCanvas canvas) {
        super(canvas);
    }
}
