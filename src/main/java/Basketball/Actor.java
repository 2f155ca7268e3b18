package Basketball;

/** A body on the court; its members are in PlayerState. */
class Actor extends PlayerState {
}
