package Basketball;

/** One point of the message trail (members in SaveSlot). */
class TrailPoint extends SaveSlot {
}
