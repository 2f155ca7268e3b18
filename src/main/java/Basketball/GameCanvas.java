package Basketball;

/** The canvas MainPRG creates (members in BasketballCanvas). */
class GameCanvas extends poCanvas {
}
