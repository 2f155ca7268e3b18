package Basketball;

/**
 * One point of the message trail that follows a shown message. TrailPoint and Ball are the names
 * the pieces use for the same class.
 */
class SaveSlot {
    int x, y;
    int velX, velY;
    int color;
}
