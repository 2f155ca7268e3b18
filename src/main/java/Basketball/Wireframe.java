package Basketball;

/** The wireframe court MainPRG creates (members in Pitch). */
class Wireframe extends LayoutBuilder {
    Wireframe(BasketballCanvas canvas, boolean enabled, int capacity) {
        super(canvas, enabled, capacity);
    }
}
