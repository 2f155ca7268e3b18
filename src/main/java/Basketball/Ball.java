package Basketball;

/** A point of the message trail; its members are in SaveSlot. */
class Ball extends TrailPoint {
}
