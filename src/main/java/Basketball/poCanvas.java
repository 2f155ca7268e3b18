package Basketball;

/** The game canvas; its members are in BasketballCanvas. */
class poCanvas extends GameEngine {
}
