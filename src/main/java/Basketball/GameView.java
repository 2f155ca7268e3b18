package Basketball;

/** Type of a field that nothing uses. */
class GameView {
}
