package Basketball;

/** The wireframe court; its members are in Pitch. */
class LayoutBuilder extends Pitch {
    LayoutBuilder(BasketballCanvas canvas, boolean enabled, int capacity) {
        super(canvas, enabled, capacity);
    }
}
