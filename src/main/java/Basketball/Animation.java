package Basketball;

/** A sprite animation: cells of a 7-column sheet of 25x30 cells, 1-based. */
class Animation {
    int[] frames;
    int frameCount;

    /**
     * Room for at least 3 frames: some one-frame animations later get frameCount 3, and the
     * frame index then runs up to 2.
     */
    Animation(int n) {
        frames = new int[n < 3 ? 3 : n];
        frameCount = n;
    }
}
