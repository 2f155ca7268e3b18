package Basketball;

/** The game model; its members are in Tournament. */
class CourtModel extends Tournament {
    CourtModel(BasketballCanvas canvas) {
        super(canvas);
    }
}
