package Basketball;

/** Home coordinates of the 11 squad slots (1..11; slot 0 is unused), read from /dat/t<n>. */
class Formation {
    String label = "";
    int[] xs = new int[12];
    int[] ys = new int[12];
}
