package Basketball;

/** The name piece 4 uses for the wireframe court (members in Pitch). */
class LayoutBuilder extends Pitch {
    LayoutBuilder(BasketballCanvas canvas, boolean enabled, int capacity) {
        super(canvas, enabled, capacity);
    }
}
