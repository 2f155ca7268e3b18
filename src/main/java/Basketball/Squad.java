package Basketball;

/** Type of MainPRG's unused squads field; Team extends it. */
class Squad {
}
