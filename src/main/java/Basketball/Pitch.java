package Basketball;

/**
 * The rotating wireframe court of the homeaway and formation screens: vertices (x across, y up,
 * z along the court), edges between them, and the projected screen points. LayoutBuilder and
 * Wireframe extend it.
 */
class Pitch {
    // One more than the highest edge index set; drawWireframe draws edges 0..lineCount-1
    static int lineCount = 0;

    BasketballCanvas canvas;
    boolean enabled;
    int capacity;
    // One more than the highest vertex index set
    int vertexCount;
    int[] vertexX, vertexY, vertexZ;
    int[] screenX, screenY;
    int[] lineFrom, lineTo;
    // Turn about the vertical axis, in degrees
    int angle;

    Pitch(BasketballCanvas canvas, boolean enabled, int capacity) {
        this.canvas = canvas;
        this.enabled = enabled;
        this.capacity = capacity;
        vertexX = new int[capacity];
        vertexY = new int[capacity];
        vertexZ = new int[capacity];
        screenX = new int[capacity];
        screenY = new int[capacity];
        lineFrom = new int[capacity];
        lineTo = new int[capacity];
        vertexCount = 0;
        lineCount = 0;
        angle = 0;
    }

    void setVertex(int i, int x, int y, int z) {
        vertexX[i] = x;
        vertexY[i] = y;
        vertexZ[i] = z;
        if (i + 1 > vertexCount) {
            vertexCount = i + 1;
        }
    }

    void setEdge(int i, int from, int to) {
        lineFrom[i] = from;
        lineTo[i] = to;
        if (i + 1 > lineCount) {
            lineCount = i + 1;
        }
    }

    // A formation marker: the vertex plus a one-point edge, so that drawWireframe draws it.
    void setEntry(int i, int x, int y, int z) {
        setVertex(i, x, y, z);
        setEdge(i, i, i);
    }

    // Turns every vertex by angle about the vertical axis and projects it with the canvas camera.
    void project() {
        int c = canvas.sinDeg(angle);
        int s = canvas.cosDeg(angle);
        for (int i = 0; i < vertexCount; i++) {
            int x = (vertexX[i] * c - vertexZ[i] * s) >> 7;
            int z = (vertexX[i] * s + vertexZ[i] * c) >> 7;
            canvas.projectPoint(x, vertexY[i], z);
            screenX[i] = canvas.projectedX;
            screenY[i] = canvas.projectedY;
        }
    }

    void dispose() {
        vertexX = null;
        vertexY = null;
        vertexZ = null;
        screenX = null;
        screenY = null;
        lineFrom = null;
        lineTo = null;
        vertexCount = 0;
        lineCount = 0;
        canvas = null;
    }
}
