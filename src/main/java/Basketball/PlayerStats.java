package Basketball;

/** One roster entry: a player's persistent data and his per-match counters. */
class PlayerStats {
    // "P", "D", "C" or "A"; never null, callers compare it with compareTo
    String position = "P";
    String displayName = "";
    int jerseyNumber;
    // Stat bars, 0..9 (9 fills the bar)
    int speed, stamina, skill;
    // Above 0: injured, cannot come on
    int injury;
    // Marked to leave / marked to come on (deferred substitution)
    boolean goingOff;
    boolean comingOn;
    // Cards and the other on-court values syncPlayerData copies here
    int yellowCards, redCards, colD, colE, colF, colJ;
    // Per-match counters and flags
    int points, rebounds, fouls;
    boolean onCourt, fouledOut;
}
