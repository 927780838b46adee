/*
 * Scores one selection candidate against match settings, a text value and an optional required
 * term, then orders candidates by a chained comparison of those scores. The constructor computes
 * every score field once; compareCandidates only reads them. getRank reports 1 only when the
 * support check passes and at least one match criterion holds.
 */
package unnamed;

public final class MatchCandidate extends SelectionCandidate implements Comparable {
    public final boolean hasAlternateOption;
    public final boolean hasExtraFlag;
    public final int flagScore;
    public final boolean hasStrictMatch;
    public final boolean isLocalMatch;
    public final int matchIndex;
    public final int minTermCount;
    public final int rank;
    public final int textScore;
    public final int unmatchedCount;

    public MatchCandidate(int i, CandidateGroup group, int i2, MatchSettings settings, int support, String str, String str2) {
        super(i, group, i2);
        this.isLocalMatch = SupportFlags.isSupported(support, false);
        int flags = this.format.flags;
        settings.getClass();
        FixedList preferred = settings.preferredTerms;
        this.hasStrictMatch = 1 == (flags & 1);
        this.hasAlternateOption = (flags & 2) != 0;
        // A non-null str2 is the only term; otherwise the preferred list is used, or a single
        // empty string when that list is empty.
        FixedList terms = str2 != null ? FixedList.of(str2) : preferred.isEmpty() ? FixedList.of("") : preferred;
        int index = Integer.MAX_VALUE;
        int score = 0;
        // Keeps the first term with a positive score: scores 0, 3, 5 give matchIndex 1 and
        // minTermCount 3; with no hit the index stays Integer.MAX_VALUE and the score 0.
        for (int position = 0; position < terms.size(); position++) {
            int f = CandidateScoring.scoreMatch(this.format, (String) terms.get(position), false);
            if (f > 0) {
                index = position;
                score = f;
                break;
            }
        }
        this.matchIndex = index;
        this.minTermCount = score;
        int mask = str2 == null ? 0 : 1088;
        int extraFlags = this.format.extraFlags;
        // With no str2 the mask is 0 and the count is 0; with str2, extra flags exactly equal to
        // 1088 give Integer.MAX_VALUE, otherwise the number of set bits shared with 1088.
        int bitCount = extraFlags != 0 && extraFlags == mask ? Integer.MAX_VALUE : Integer.bitCount(mask & extraFlags);
        this.unmatchedCount = bitCount;
        this.hasExtraFlag = (this.format.extraFlags & 1088) != 0;
        this.flagScore = CandidateScoring.scoreFlags(this.format, settings.flagPreferences);
        int f2 = CandidateScoring.scoreMatch(this.format, str, CandidateScoring.normalize(str) == null);
        this.textScore = f2;
        // Any one criterion is enough: a term match, or with no preferred terms a nonzero flag
        // overlap or a flagScore other than Integer.MAX_VALUE, or the strict bit, or the alternate
        // bit with a positive text score.
        boolean z = this.minTermCount > 0 || (preferred.isEmpty() && bitCount > 0) || (preferred.isEmpty() && this.flagScore != Integer.MAX_VALUE) || this.hasStrictMatch || (this.hasAlternateOption && f2 > 0);
        this.rank = (SupportFlags.isSupported(support, settings.allowPartialSupport) && z) ? 1 : 0;
    }

    public final int compareCandidates(MatchCandidate matchCandidate) {
        // matchIndex and flagScore compare in reverse so lower values win; the alternate-option
        // flag is reversed only when a term matched.
        CompareChain chain = CompareChain.START.compareBooleans(this.isLocalMatch, matchCandidate.isLocalMatch).compareWith(Integer.valueOf(this.matchIndex), Integer.valueOf(matchCandidate.matchIndex), Orders.REVERSE).compareInts(this.minTermCount, matchCandidate.minTermCount).compareInts(this.unmatchedCount, matchCandidate.unmatchedCount).compareWith(this.flagScore, matchCandidate.flagScore, Orders.REVERSE).compareBooleans(this.hasStrictMatch, matchCandidate.hasStrictMatch).compareWith(this.hasAlternateOption, matchCandidate.hasAlternateOption, (this.minTermCount != 0 ? Orders.REVERSE : Orders.NATURAL)).compareInts(this.textScore, matchCandidate.textScore);
        // Presence of the extra flag is compared inversely, and only as the last tie-breaker when
        // unmatchedCount is zero.
        return (this.unmatchedCount == 0 ? chain.compareBooleansInverse(this.hasExtraFlag, matchCandidate.hasExtraFlag) : chain).result();
    }

    @Override
    public final int getRank() {
        return this.rank;
    }

    @Override
    public final boolean isEquivalentTo(SelectionCandidate candidate) {
        // Always false, so no two candidates are ever treated as equivalent.
        return false;
    }

    @Override
    public final int compareTo(Object obj) {
        return compareCandidates((MatchCandidate) obj);
    }
}
