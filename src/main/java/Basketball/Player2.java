package Basketball;

/** A body on the court: the ball, a player or an official (members in PlayerState). */
class Player2 extends Actor {
}
