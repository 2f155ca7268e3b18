package Basketball;

/** The name MainPRG's unused squads field uses for a team (members in Team). */
class Squad {
}
