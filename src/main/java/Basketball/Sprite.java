package Basketball;

/** Type of a field that no piece uses. */
class Sprite {
}
