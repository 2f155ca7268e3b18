package Basketball;

/** The name piece 8 uses for a body (see PlayerState). */
class Actor extends PlayerState {
}
