package Basketball;

/** The name piece 3 uses for the canvas (members in BasketballCanvas). */
class poCanvas extends GameEngine {
}
