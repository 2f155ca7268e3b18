package Basketball;

/**
 * One point of the message trail that follows a shown message. TrailPoint and Ball extend it.
 */
class SaveSlot {
    int x, y;
    int velX, velY;
    int color;
}
