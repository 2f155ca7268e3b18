package Basketball;

/** The name piece 9 uses for a message trail point (members in SaveSlot). */
class Ball extends TrailPoint {
}
