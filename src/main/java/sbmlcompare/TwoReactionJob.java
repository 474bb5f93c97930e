package sbmlcompare;

/**
 * Comparison job for two reactions. MergeReaction only constructs it; the reactions are compared
 * there, species by species.
 */
public class TwoReactionJob {

}
