package Basketball;

import java.util.Random;

/**
 * The game model: match options, the two rosters, the team choice and the cup. CourtModel,
 * Settings, RosterData and GameData extend it.
 *
 * Teams are numbered 1..16. Team t keeps its roster in record store "TEAM" + (t - 1), one record
 * per player: name,number,position,injury,speed,stamina,skill (fields 5..7 are the stat bars).
 * A cup is saved in "SaveGame" + slot: 1 user team, 2 round, 3 selected column, 4 the 31 bracket
 * slots, 5 the 16 draw cells, 6 period length index, 7 CPU level, 8 kit style.
 */
class Tournament {
    // Roster length: players per team, shown and saved
    static final int squadSize = 12;
    // Roster entries kept per side; the CPU's substitute search reads entries up to 22
    static final int rosterEntries = 26;

    // Positions of the default roster entries
    static final String[] defaultPositions = {
        "P", "D", "D", "C", "C", "A", "P", "D", "C", "C", "A", "A"
    };

    // Shirt and shorts colours of teams 1..16; the alternate kit swaps them
    static final int[] kitShirt = {
        0xD01010, 0x1030C0, 0xF0F0F0, 0x108020, 0xF0C000, 0x202020, 0xF08000, 0x6020A0,
        0x80C0FF, 0x900020, 0x00A0A0, 0xC0C0C0, 0x004080, 0xFF80C0, 0x806020, 0x40C040
    };
    static final int[] kitShorts = {
        0xF0F0F0, 0xF0F0F0, 0x1030C0, 0xF0F0F0, 0x1030C0, 0xF0F0F0, 0x202020, 0xF0C000,
        0x1030C0, 0xF0C000, 0x202020, 0xD01010, 0xF0F0F0, 0x202020, 0xF0F0F0, 0x202020
    };

    BasketballCanvas canvas;

    // Chosen team ids: [0] home, [1] away
    int[] teamIndexes;
    // Cup draw grid [column][row] of team ids; 0 is an empty cell
    int[][] cupGrid;
    // Bracket: 0-15 round of 16 (0-7 left, 8-15 right), 16-23 quarter-finalists, 24-27
    // semi-finalists, 28-29 finalists, 30 the winner; 0 is empty
    int[] cupTeams;
    // Rosters of side 0 (home) and side 1 (away)
    PlayerStats[][] rosters;
    // Pairings of the current cup round, [0] home and [1] away, and their scores
    int[][] pairings;
    int[][] results;
    // Score of the last match
    int[] scores;
    // Period length in minutes for each period length index
    int[] periodMinutes;
    // Scratch flag read by loadTeamColors: load the alternate kit of the side
    boolean[] alternateKit;
    // Side t wears its normal kit (images 60/62) rather than the alternate one (61/63)
    boolean[] normalKit;
    // Kit colours of each side, set by loadTeamColors
    int[] shirtColor;
    int[] shortsColor;
    int[] trimColor;
    int[] numberColor;

    // Side (0/1) being chosen
    int teamSlot;
    boolean singleMatch;
    // The user plays the home side
    boolean userIsHome;
    boolean matchAbandoned;
    int userTeam;
    // Cup round, 1-based, and teams left in the cup (16, 8, 4, 2, 1)
    int round;
    int roundCount;
    // The user's formation n of /dat/t<n>, and how many such files exist
    int formationIndex;
    int formationCount;
    boolean userLost;
    boolean userWon;
    // Option 3: index into periodMinutes; option 4: CPU level 1..6; option 5: kit style 1..4
    int periodLengthIndex;
    int cpuLevel;
    int kitStyle;
    // Options 1 and 2
    boolean foulsEnabled;
    boolean overtimeEnabled;
    // CPU level forced in cup mode
    int cupCpuLevel;
    // Highest team id
    int cupSize;
    // 1-based column of the user's cup team
    int selectedRow;
    // Name of the loaded formation
    String formationName;
    // Stat bar colours (speed bar of a "P" player, other speed bars, stamina, skill)
    int highlightColor, normalColor, barColor, accentColor;
    // Position badge colours
    int colorP, colorD, colorC, colorA;

    Tournament(BasketballCanvas canvas) {
        this.canvas = canvas;

        teamIndexes = new int[2];
        teamIndexes[0] = 1;
        teamIndexes[1] = 1;

        cupGrid = new int[4][4];

        cupTeams = new int[31];

        rosters = new PlayerStats[2][rosterEntries];
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < rosterEntries; i++) {
                rosters[side][i] = new PlayerStats();
            }
        }

        pairings = new int[2][8];
        results = new int[2][8];
        scores = new int[2];
        periodMinutes = new int[6];
        periodMinutes[0] = 2;
        periodMinutes[1] = 3;
        periodMinutes[2] = 4;
        periodMinutes[3] = 5;
        periodMinutes[4] = 8;
        periodMinutes[5] = 12;
        alternateKit = new boolean[2];
        normalKit = new boolean[2];
        normalKit[0] = true;
        normalKit[1] = true;
        shirtColor = new int[2];
        shortsColor = new int[2];
        trimColor = new int[2];
        numberColor = new int[2];

        teamSlot = 0;
        singleMatch = true;
        userIsHome = true;
        userTeam = 1;
        formationIndex = 1;
        formationCount = 1;
        periodLengthIndex = 2;
        cpuLevel = 3;
        kitStyle = 1;
        foulsEnabled = true;
        overtimeEnabled = true;
        cupCpuLevel = 2;
        cupSize = 16;
        selectedRow = 0;
        formationName = "";
        highlightColor = 0xFFFF00;
        normalColor = 0x00C000;
        barColor = 0x3080FF;
        accentColor = 0xFF4040;
        colorP = highlightColor;
        colorD = normalColor;
        colorC = barColor;
        colorA = accentColor;
        reset();

        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < squadSize; i++) {
                setDefaultPlayer(rosters[side][i], 1, i);
            }
        }
    }

    // Default roster entry i of team t (used until the team's record store holds its roster)
    void setDefaultPlayer(PlayerStats p, int team, int i) {
        p.displayName = "Player " + (i + 1);
        p.jerseyNumber = i + 4;
        p.position = defaultPositions[i % defaultPositions.length];
        p.injury = 0;
        p.speed = 3 + (team * 5 + i * 3) % 7;
        p.stamina = 3 + (team * 3 + i * 5 + 2) % 7;
        p.skill = 3 + (team * 7 + i * 2 + 4) % 7;
        p.goingOff = false;
        p.comingOn = false;
    }

    // Makes sure every team has its roster in the record stores, counts the formation files and
    // resets the cup.
    void init() {
        for (int t = 0; t < cupSize; t++) {
            canvas.openRecordStore("TEAM" + t);
            int count = canvas.getRecordCount(canvas.records);
            canvas.closeRecordStore();
            if (count < squadSize) {
                canvas.deleteRecordStore("TEAM" + t);
                canvas.openRecordStore("TEAM" + t);
                PlayerStats p = new PlayerStats();
                for (int i = 0; i < squadSize; i++) {
                    setDefaultPlayer(p, t + 1, i);
                    canvas.writeRecordString(playerRecord(p));
                }
                canvas.closeRecordStore();
            }
        }

        formationCount = 0;
        while (canvas.openResource("/dat/t" + (formationCount + 1))) {
            canvas.closeResource();
            formationCount++;
        }
        if (formationCount < 1) {
            formationCount = 1;
        }
        if (formationIndex > formationCount) {
            formationIndex = 1;
        }

        reset();
    }

    String playerRecord(PlayerStats p) {
        return p.displayName + "," + p.jerseyNumber + "," + p.position + "," + p.injury + ","
            + p.speed + "," + p.stamina + "," + p.skill;
    }

    int parseField(String record, int field, int fallback) {
        try {
            return Integer.parseInt(canvas.getField(record, field, ',').trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // Loads team `team` into side 0 (home) or 1 (away).
    void setupTeam(int team, boolean home) {
        int side = home ? 0 : 1;
        teamIndexes[side] = team;
        if (team < 1) {
            return;
        }
        canvas.openRecordStore("TEAM" + (team - 1));
        for (int i = 0; i < squadSize; i++) {
            PlayerStats p = rosters[side][i];
            setDefaultPlayer(p, team, i);
            String record = canvas.readRecord(i + 1);
            if (!"null".equals(record)) {
                String name = canvas.getField(record, 1, ',');
                String position = canvas.getField(record, 3, ',');
                if (name.length() > 0) {
                    p.displayName = name;
                }
                if (position.length() > 0) {
                    p.position = position;
                }
                p.jerseyNumber = parseField(record, 2, p.jerseyNumber);
                p.injury = parseField(record, 4, 0);
                p.speed = parseField(record, 5, p.speed);
                p.stamina = parseField(record, 6, p.stamina);
                p.skill = parseField(record, 7, p.skill);
            }
            p.yellowCards = 0;
            p.redCards = 0;
        }
        canvas.closeRecordStore();
    }

    // Saves the roster of side 0 as team t + 1 (record store "TEAM" + t).
    void saveRoster(int t) {
        canvas.deleteRecordStore("TEAM" + t);
        canvas.openRecordStore("TEAM" + t);
        for (int i = 0; i < squadSize; i++) {
            canvas.writeRecordString(playerRecord(rosters[0][i]));
        }
        canvas.closeRecordStore();
    }

    // Fills the draw grid with ids 1..16: v = 0 in order (id = row * 4 + column + 1), v = 1..9 a
    // shuffle that is the same for the same v.
    void fillDrawGrid(int v) {
        int[] ids = new int[16];
        for (int i = 0; i < 16; i++) {
            ids[i] = i + 1;
        }
        if (v != 0) {
            Random shuffle = new Random(v);
            for (int i = 15; i > 0; i--) {
                int j = (shuffle.nextInt() >>> 1) % (i + 1);
                int id = ids[i];
                ids[i] = ids[j];
                ids[j] = id;
            }
        }
        for (int i = 0; i < 16; i++) {
            cupGrid[i % 4][i / 4] = ids[i];
        }
    }

    // Empties the draw grid for a draw by hand.
    void clearDrawGrid() {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                cupGrid[col][row] = 0;
            }
        }
    }

    void reset() {
        round = 1;
        roundCount = 16;
        userLost = false;
        userWon = false;
        matchAbandoned = false;
        for (int i = 0; i < 31; i++) {
            cupTeams[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            pairings[0][i] = 0;
            pairings[1][i] = 0;
            results[0][i] = 0;
            results[1][i] = 0;
        }
    }

    // First bracket slot of round r (1-based): 0, 16, 24, 28, 30
    int roundBase(int r) {
        int base = 0;
        int size = 16;
        for (int i = 1; i < r && size > 1; i++) {
            base += size;
            size >>= 1;
        }
        return base;
    }

    // Sets up cup round r: round 1 takes the draw grid, a later round takes the winners of the
    // round before it. Then the pairings of round r are set from the bracket.
    void advanceRound(int r) {
        if (r <= 1) {
            r = 1;
            for (int i = 0; i < 31; i++) {
                cupTeams[i] = 0;
            }
            for (int i = 0; i < 16; i++) {
                cupTeams[i] = cupGrid[i % 4][i / 4];
            }
        } else {
            int previous = 16 >> (r - 2);
            int next = roundBase(r);
            for (int i = 0; i < previous >> 1 && i < 8; i++) {
                if (results[0][i] > results[1][i]) {
                    cupTeams[next + i] = pairings[0][i];
                } else {
                    cupTeams[next + i] = pairings[1][i];
                }
            }
        }
        round = r;
        setPairings();
    }

    // Pairings of the current round from the bracket, and no results yet.
    void setPairings() {
        roundCount = 16 >> (round - 1);
        if (roundCount < 1) {
            roundCount = 1;
        }
        int base = roundBase(round);
        for (int i = 0; i < 8; i++) {
            if (i < roundCount >> 1) {
                pairings[0][i] = cupTeams[base + (i << 1)];
                pairings[1][i] = cupTeams[base + (i << 1) + 1];
            } else {
                pairings[0][i] = 0;
                pairings[1][i] = 0;
            }
            results[0][i] = 0;
            results[1][i] = 0;
        }
    }

    // True while team is still in the cup.
    boolean hasQualified(int team) {
        int base = roundBase(round);
        for (int i = base; i < base + roundCount && i < 31; i++) {
            if (cupTeams[i] == team) {
                return true;
            }
        }
        return false;
    }

    // After a round: userLost when the user's team is out, userWon when it won the final.
    void updateFinals() {
        userWon = roundCount <= 1 && cupTeams[30] == userTeam;
        userLost = round > 1 && !hasQualified(userTeam);
    }

    // Before the user's match of the round: as updateFinals, then the user's pairing becomes the
    // two chosen teams, with the user on its side.
    void prepareUserMatch() {
        updateFinals();
        for (int i = 0; i < roundCount >> 1; i++) {
            if (pairings[0][i] == userTeam || pairings[1][i] == userTeam) {
                teamIndexes[0] = pairings[0][i];
                teamIndexes[1] = pairings[1][i];
                userIsHome = pairings[0][i] == userTeam;
            }
        }
    }

    // A CPU result for teams a (side 0) and b (side 1), whose rosters setupTeam has loaded. With
    // extra set there is always a winner.
    void simulateMatch(int a, int b, int[] score, boolean extra) {
        int strengthA = 0;
        int strengthB = 0;
        for (int i = 0; i < squadSize; i++) {
            strengthA += rosters[0][i].speed + rosters[0][i].stamina + rosters[0][i].skill;
            strengthB += rosters[1][i].speed + rosters[1][i].stamina + rosters[1][i].skill;
        }
        score[0] = 50 + canvas.randomBelow(40) + strengthA / squadSize;
        score[1] = 50 + canvas.randomBelow(40) + strengthB / squadSize;
        while (extra && score[0] == score[1]) {
            score[0] += canvas.randomBelow(8);
            score[1] += canvas.randomBelow(8);
        }
    }

    // Kit colours of team on side; the alternate kit when alternateKit[side] is set.
    void loadTeamColors(int side, int team) {
        int k = (team - 1) & 15;
        int shirt = kitShirt[k];
        int shorts = kitShorts[k];
        if (alternateKit[side]) {
            int swap = shirt;
            shirt = shorts;
            shorts = swap;
        }
        shirtColor[side] = shirt;
        shortsColor[side] = shorts;
        trimColor[side] = shorts;
        numberColor[side] = brightness(shirt) > 384 ? 0x000000 : 0xFFFFFF;
    }

    int brightness(int rgb) {
        return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF);
    }

    // Kit style 1: both normal kits, 2: away alternate, 3: home alternate, 4: both alternate.
    void applyKitStyle() {
        normalKit[0] = kitStyle == 1 || kitStyle == 2;
        normalKit[1] = kitStyle == 1 || kitStyle == 3;
    }

    // Saves the cup to "SaveGame" + s.
    void saveCup(int slot) {
        canvas.deleteRecordStore("SaveGame" + slot);
        canvas.openRecordStore("SaveGame" + slot);
        canvas.writeRecordString(Integer.toString(userTeam));
        canvas.writeRecordString(Integer.toString(round));
        canvas.writeRecordString(Integer.toString(selectedRow));
        // No delimiter after the last field: getField would keep it on the field.
        StringBuffer bracket = new StringBuffer();
        for (int i = 0; i < 31; i++) {
            if (i > 0) {
                bracket.append(',');
            }
            bracket.append(cupTeams[i]);
        }
        canvas.writeRecordString(bracket.toString());
        StringBuffer draw = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            if (i > 0) {
                draw.append(',');
            }
            draw.append(cupGrid[i % 4][i / 4]);
        }
        canvas.writeRecordString(draw.toString());
        canvas.writeRecordString(Integer.toString(periodLengthIndex));
        canvas.writeRecordString(Integer.toString(cpuLevel));
        canvas.writeRecordString(Integer.toString(kitStyle));
        canvas.closeRecordStore();
    }

    // Loads the cup saved in "SaveGame" + s.
    void loadCup(int slot) {
        canvas.openRecordStore("SaveGame" + slot);
        String first = canvas.readRecord(1);
        if (!"null".equals(first)) {
            userTeam = parseField(first, 1, userTeam);
            round = parseField(canvas.readRecord(2), 1, 1);
            selectedRow = parseField(canvas.readRecord(3), 1, 1);
            String bracket = canvas.readRecord(4);
            for (int i = 0; i < 31; i++) {
                cupTeams[i] = parseField(bracket, i + 1, 0);
            }
            String draw = canvas.readRecord(5);
            for (int i = 0; i < 16; i++) {
                cupGrid[i % 4][i / 4] = parseField(draw, i + 1, 0);
            }
            periodLengthIndex = parseField(canvas.readRecord(6), 1, periodLengthIndex);
            cpuLevel = parseField(canvas.readRecord(7), 1, cpuLevel);
            kitStyle = parseField(canvas.readRecord(8), 1, kitStyle);
            if (round < 1) {
                round = 1;
            }
            userLost = false;
            userWon = false;
            matchAbandoned = false;
            setPairings();
        }
        canvas.closeRecordStore();
    }

    // Empties save slot s.
    void deleteCup(int slot) {
        canvas.deleteRecordStore("SaveGame" + slot);
    }
}
