package Basketball;

/** The name piece 8 uses for the canvas (members in BasketballCanvas). */
class GameEngine extends BasketballCanvas {
}
