package Basketball;

/** The game canvas; its members are in BasketballCanvas. */
class GameEngine extends BasketballCanvas {
}
