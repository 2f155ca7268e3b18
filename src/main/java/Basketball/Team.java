package Basketball;

/** One of the two teams in a match. */
class Team extends Squad {
    // Attack direction, +1 or -1 (the basket is at direction * courtHalfWidth)
    int direction;
    // Controlled player; -1 for a CPU team, -2 to re-select
    int controlled = -1;
    int score;
    // Per-slot home coordinates, and n of the /dat/t<n> file they come from
    Formation formation = new Formation();
    int formationId = 1;
    // Players nearest the ball in [1..3] and their distances
    int[] topPlayers = new int[4];
    int[] topDistances = new int[4];
    // Shoot-out: attempt i scored, attempts made, and two counters
    boolean[] scored = new boolean[6];
    int attempts;
    int tally, streak;
    // Repeat free throws owed, and the pending count decremented with them
    int timeoutCredit;
    int timeoutPending;
    // Team jump lock, and team fouls this period
    int cooldown;
    int teamFouls;
    // Flag cell (team id)
    int teamId;
}
