/*
 * Decides a hard-level computer player's canasta turn: whether to draw from the stock or take the
 * discard pile, which melds to lay down, and which card to discard. start seeds a working copy of
 * the hand plus the top discard and launches AIManager.process on a new thread; decideBuyFrom then
 * reads AIProcess.actionList and queues meld actions into necessaryActions. decideActions pops one
 * queued action per call, may restart the background process and return ACTION_WAIT, and finally
 * hands over to decideDiscard. The instance fields carry state between these calls, and
 * AIManager's static fields carry the chosen cards, meld and state back to the caller.
 */
package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.AIProcess;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

/**
 * Each decide method returns one AIManager action code per call and leaves the cards and target
 * meld in AIManager.deck and AIManager.meld, so the caller must keep calling until a discard or
 * used-all code comes back.
 */
public class AIHardGoOutMeld implements IAIType {

    /**
     * Hand-size threshold: above it decideActions restarts the background process rather than keep
     * melding, and the new-meld loop stops once the hand falls to it.
     */
    public static int MIN_CARDS_ON_HAND = 8;

    /**
     * Working copy of the cards still free to meld; accepted actions remove their cards, so later
     * hasCards checks cannot reuse a card already committed.
     */
    private Deck handCards;

    /**
     * Scratch slot for the action currently being examined or returned.
     */
    private AIAction action;

    /**
     * Queue of actions chosen to reach the minimum meld; decideActions hands them out in order,
     * one per call.
     */
    private AIActionList necessaryActions;
    /**
     * Filled through AIManager.canGoOut, and in decideActions also reused as a holding list for
     * candidate new melds.
     */
    private AIActionList actionsToGoOut;
    /**
     * True once the action list has been turned into queued actions for this turn, so that work is
     * not redone on the following calls.
     */
    private boolean hasProcessedActions;
    private boolean canGoOut;
    /**
     * Running total of Points.cardsPoints over accepted actions, compared with
     * AIManager.minPointsToMeld.
     */
    private int meldedPoints;

    /**
     * Passed to AIManager.canGoOut; decideDiscard prunes it to cards still in hand and prefers
     * discards from it.
     */
    private Deck remainingCards;
    /**
     * Scored discard candidates, rebuilt on every decideDiscard call.
     */
    private Deck cardsToDiscard;
    /**
     * The accepted action that uses the top discard card, if any.
     */
    private AIAction targetAction;

    /**
     * A new meld reduced to its rank-7 cards that are neither suit 4 nor suit 2, kept aside when
     * it still has at least three cards.
     */
    private AIAction actionBlackThrees;

    /**
     * Both action lists are created with room for 50 actions.
     */
    public AIHardGoOutMeld() {
        handCards = new Deck();
        necessaryActions = new AIActionList(50);
        remainingCards = new Deck();
        cardsToDiscard = new Deck();
        actionsToGoOut = new AIActionList(50);
        hasProcessedActions = false;
    }

    /**
     * Resets the per-turn state and starts the background process on a deck made of the top
     * discard card followed by the hand.
     */
    @Override
    public void start() {

        Deck cards = new Deck();
        cards.addBottom(AIManager.discardPile.cards.last());
        cards.join(AIManager.playerHandCards);

        // AIManager.playerCards gets a clone, so the process thread and handCards do not share one
        // Deck object.
        AIManager.playerCards = cards.clone();

        handCards.reset();
        handCards.join(cards);

        meldedPoints = 0;

        necessaryActions.reset();

        actionBlackThrees = null;

        actionsToGoOut.reset();

        // hasProcessed is cleared before the thread starts.
        AIManager.hasProcessed = false;

        new Thread(AIManager.process).start();
    }

    /**
     * Returns ACTION_BUY_STOCK unless a rule below justifies taking the discard pile, in which
     * case AIManager.deck and AIManager.meld describe the meld that uses the top card.
     */
    @Override
    public int decideBuyFrom() {

        if (AIManager.discardPile.numCards == 0) {

            return AIManager.ACTION_BUY_STOCK;

        } else {

            // A wild or rank-7 top discard always sends the draw to the stock.
            if (MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank)
                    || AIManager.discardPile.cards.last().rank == 7) {

                return AIManager.ACTION_BUY_STOCK;

            } else {

                // With an empty stock the only way to take the pile is to add the top card to a
                // team meld of its rank; melds of seven or more cards qualify only when
                // canAddTopCompletedCanasta is set.
                if (AIManager.stock.numCards == 0) {
                    if (!AIManager.isDiscardFrozen && AIManager.discardPile.cards.last().rank != 7) {

                        Card card = AIManager.discardPile.cards.last();

                        int i, size = AIManager.playerTeamMelds.size();
                        // If the first meld of that rank is full and cannot take the card, the
                        // loop still goes on to any other meld of the same rank.
                        for (i = 0; i < size; ++i) {
                            if (AIManager.playerTeamMelds.get(i).meld.mainRank == card.rank) {
                                if (AIManager.playerTeamMelds.get(i).meld.numCards < 7) {
                                    AIManager.deck = new Deck(card);
                                    AIManager.meld = AIManager.playerTeamMelds.get(i);
                                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                } else if (AIManager.canAddTopCompletedCanasta) {
                                    AIManager.deck = new Deck(card);
                                    AIManager.meld = AIManager.playerTeamMelds.get(i);
                                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                }
                            }
                        }

                    }

                    return AIManager.ACTION_BUY_STOCK;

                } else {

                    // Each action is either the single target that holds the top discard, or,
                    // while meldedPoints is below the minimum, an extra action queued in
                    // necessaryActions to help reach it.
                    targetAction = null;

                    if (AIProcess.actionList.numActions > 0) {

                        Card topDiscard = AIManager.discardPile.cards.last();

                        int i;
                        boolean ok;

                        for (i = 0; i < AIProcess.actionList.numActions; ++i) {

                            action = AIProcess.actionList.actions[i];

                            if (action.score < 0) {
                                continue;
                            }

                            // Only the first qualifying action that contains the top discard can
                            // become the target; later ones fall to the else branch.
                            if (targetAction == null
                                    && action.cards.indexOf(topDiscard) >= 0) {

                                if (!AIManager.canAddTopCompletedCanasta
                                        && action.dest != null
                                        && action.dest.meld.numCards >= 7) {
                                    continue;
                                }

                                // Against a frozen pile the target must have at least three cards,
                                // all of the top card's rank.
                                if (AIManager.isDiscardFrozen) {
                                    if (action.cards.numCards < 3) {
                                        continue;
                                    }

                                    int rank = AIManager.discardPile.cards.last().rank;

                                    ok = true;

                                    for (action.cards.startLoop(); action.cards.next(); ) {
                                        if (action.cards.card.rank != rank) {
                                            ok = false;
                                            break;
                                        }
                                    }

                                    if (!ok) {
                                        continue;
                                    }
                                }

                                if (handCards.hasCards(action.cards)) {

                                    // Unless canUseAllCards is set, an action may not use almost
                                    // every card: with 10 cards in handCards and 5 in the pile, 13
                                    // or more cards is refused, except a meld of at least seven
                                    // when one canasta is needed to go out.
                                    if (!AIManager.canUseAllCards
                                            && action.cards.numCards >= handCards.numCards
                                            + AIManager.discardPile.numCards - 2) {

                                        ok = false;

                                        if (AIManager.numCanastasToGoOut == 1
                                                && action.cards.numCards >= 7) {
                                            ok = true;
                                        }

                                        if (!ok) {
                                            continue;
                                        }
                                    }

                                    targetAction = action;

                                    // Cards are deducted from handCards at once so that later
                                    // actions in the list cannot claim them again.
                                    meldedPoints += Points.cardsPoints(action.cards);

                                    for (action.cards.startLoop(); action.cards.next(); ) {
                                        handCards.remove(action.cards.card);
                                    }
                                }

                            } else {

                                // Other actions count only while the minimum meld is still not
                                // reached.
                                if (meldedPoints < AIManager.minPointsToMeld) {

                                    if (action.dest == null) {

                                        ok = true;

                                        for (action.cards.startLoop(); action.cards.next(); ) {
                                            if (action.cards.card.rank == 7) {
                                                ok = false;
                                                break;
                                            }
                                        }

                                        // A new meld holding a rank-7 card is never queued; it is
                                        // cut down to its qualifying rank-7 cards and kept aside
                                        // in actionBlackThrees if three or more remain.
                                        if (!ok) {

                                            // keep only the black threes
                                            for (action.cards.startLoop(); action.cards.next(); ) {
                                                if (MeldsOnTable.WILD_RANKS
                                                        .contains(action.cards.card.rank)) {
                                                    action.cards.remove(action.cards.card);
                                                } else if (action.cards.card.rank != 7
                                                        || action.cards.card.suit == 4
                                                        || action.cards.card.suit == 2) {
                                                    action.cards.remove(action.cards.card);
                                                }
                                            }

                                            if (action.cards.numCards >= 3) {
                                                actionBlackThrees = action;
                                            }

                                            continue;
                                        }
                                    }

                                    // Same card-usage limit as for the target, then points are
                                    // added and the action is queued for decideActions.
                                    if (handCards.hasCards(action.cards)) {

                                        if (!AIManager.canUseAllCards
                                                && action.cards.numCards >= handCards.numCards
                                                + AIManager.discardPile.numCards - 2) {

                                            ok = false;

                                            if (AIManager.numCanastasToGoOut == 1
                                                    && action.cards.numCards >= 7) {
                                                ok = true;
                                            }

                                            if (!ok) {
                                                continue;
                                            }
                                        }

                                        meldedPoints += Points.cardsPoints(action.cards);

                                        for (action.cards.startLoop(); action.cards.next(); ) {
                                            handCards.remove(action.cards.card);
                                        }

                                        necessaryActions.add(action);
                                    }
                                }
                            }
                        }

                        // The pile is taken only when a target exists and the minimum meld is met;
                        // each test below is enough on its own.
                        if (targetAction != null && meldedPoints >= AIManager.minPointsToMeld) {

                            // A pile of more than 15 cards, or more than 300 points on the
                            // discard, is taken without further checks.
                            if (AIManager.discardPile.numCards > 15) {
                                AIManager.deck = targetAction.cards;
                                AIManager.meld = targetAction.dest;
                                return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                            }

                            if (AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > 300) {
                                AIManager.deck = targetAction.cards;
                                AIManager.meld = targetAction.dest;
                                return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                            }

                            if (handCards.numCards >= 3) {

                                int minPoints;

                                // The points threshold is 100 when one canasta is needed to go
                                // out, otherwise 50.
                                if (AIManager.numCanastasToGoOut == 1) {
                                    minPoints = 100;
                                } else {
                                    minPoints = 50;
                                }

                                if (AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > minPoints) {
                                    AIManager.deck = targetAction.cards;
                                    AIManager.meld = targetAction.dest;
                                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                }

                                // handCards is rebuilt as hand plus the whole pile to test whether
                                // taking the pile would let the player go out.
                                handCards.reset();
                                handCards.join(AIManager.playerHandCards);
                                handCards.join(AIManager.discardPile.cards);

                                if (AIManager.canGoOut(handCards, actionsToGoOut, remainingCards)) {

                                    AIManager.deck = targetAction.cards;
                                    AIManager.meld = targetAction.dest;
                                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                }

                                // Number of cards that would be used from hand plus pile, taken
                                // from what remainingCards holds after the previous call.
                                int prevRemainingCardsNum = handCards.numCards
                                        - remainingCards.numCards;

                                // Also take the pile when the hand alone cannot go out and would
                                // use fewer cards than hand plus pile.
                                if (!AIManager.canGoOut(AIManager.playerHandCards, actionsToGoOut, remainingCards)
                                        && AIManager.playerHandCards.numCards - remainingCards.numCards
                                        < prevRemainingCardsNum) {

                                    AIManager.deck = targetAction.cards;
                                    AIManager.meld = targetAction.dest;
                                    return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                                }

                            }

                        }
                    }

                    // Drawing from the stock drops every queued action and the set-aside rank-7
                    // meld.
                    actionBlackThrees = null;

                    necessaryActions.reset();
                    return AIManager.ACTION_BUY_STOCK;
                }
            }
        }
    }

    /**
     * While mustStartProcess is set, queued actions are played first; then the hand is checked for
     * going out, the background process may be restarted, and remaining meld work is planned once
     * per turn before discarding.
     */
    @Override
    public int decideActions() {

        if (AIManager.mustStartProcess) {

            // Actions queued by decideBuyFrom are returned one per call until the queue is empty.
            if (necessaryActions.numActions > 0) {

                // necessary actions to get to the meld

                action = necessaryActions.removeFirst();

                AIManager.deck = action.cards;
                AIManager.meld = action.dest;

                if (AIManager.meld != null) {
                    return AIManager.ACTION_ADD_TO_MELD;
                } else {
                    return AIManager.ACTION_CREATE_MELD;
                }

            } else {

                // The set-aside rank-7 meld is laid down only when at most one card would be left
                // besides it, e.g. 4 cards in hand and a 3-card meld.
                if (AIManager.canUseAllCards && actionBlackThrees != null) {
                    if (AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
                        AIManager.deck = actionBlackThrees.cards;
                        AIManager.meld = actionBlackThrees.dest;
                        actionBlackThrees = null;
                        return AIManager.ACTION_CREATE_MELD;
                    }
                }

                // This branch runs once; clearing the flag makes later calls go straight to the
                // going-out or meld-planning steps.
                AIManager.mustStartProcess = false;

                actionBlackThrees = null;

                necessaryActions.reset();

                actionsToGoOut.reset();

                remainingCards.reset();

                canGoOut = false;

                // Going out is decided from the hand as it stands after the queued melds.
                AIManager.canGoOut(AIManager.playerHandCards, actionsToGoOut, remainingCards);

                if (actionsToGoOut.numActions > 0) {

                    // With no minimum meld, any way out is accepted.
                    if (AIManager.minPointsToMeld == 0) {
                        canGoOut = true;
                    } else {

                        // With no team melds on the table, a plan that leaves no cards over is
                        // accepted.
                        if (AIManager.playerTeamMelds.size() == 0 && remainingCards.numCards == 0) {
                            canGoOut = true;
                        }

                        // Otherwise the plan must reach the minimum, counting both the moved cards
                        // and the cards already in each destination meld.
                        if (!canGoOut) {
                            meldedPoints = 0;

                            int i;

                            for (i = 0; i < actionsToGoOut.numActions; ++i) {

                                action = actionsToGoOut.actions[i];

                                meldedPoints += Points.cardsPoints(action.cards);

                                if (action.dest != null) {
                                    meldedPoints += Points.cardsPoints(action.dest.meld.cards);
                                }
                            }

                            if (meldedPoints >= AIManager.minPointsToMeld) {
                                canGoOut = true;
                            }
                        }
                    }
                }

                // A hand still above MIN_CARDS_ON_HAND that cannot go out is re-analysed: the
                // process runs again on the hand alone and ACTION_WAIT is returned, with
                // hasProcessedActions cleared so the new action list is planned on a later call.
                if (!canGoOut && AIManager.playerHandCards.numCards > MIN_CARDS_ON_HAND) {

                    AIManager.hasProcessed = false;
                    AIManager.playerCards = AIManager.playerHandCards.clone();

                    handCards.reset();
                    handCards.join(AIManager.playerHandCards);

                    meldedPoints = 0;

                    hasProcessedActions = false;
                    necessaryActions.reset();

                    new Thread(AIManager.process).start();

                    return AIManager.ACTION_WAIT;

                } else {

                    // Otherwise the action list is not re-planned this turn and only the queue
                    // below is drained.
                    hasProcessedActions = true;
                    necessaryActions.reset();
                }
            }
        }

        // Going-out actions are returned one per call; once they run out, control falls through to
        // the used-all or discard step.
        if (canGoOut) {
            if (actionsToGoOut.numActions > 0) {

                // necessary actions to get out

                action = actionsToGoOut.removeFirst();

                AIManager.deck = action.cards;
                AIManager.meld = action.dest;

                if (AIManager.meld != null) {
                    return AIManager.ACTION_ADD_TO_MELD;
                } else {
                    return AIManager.ACTION_CREATE_MELD;
                }
            }
        } else {

            // One-time planning: additions to existing melds are queued directly, and new melds
            // are held in actionsToGoOut for a second pass.
            if (!hasProcessedActions) {

                hasProcessedActions = true;

                necessaryActions.reset();
                actionsToGoOut.reset();

                while (AIProcess.actionList.numActions > 0) {

                    action = AIProcess.actionList.removeFirst();

                    // Planning stops once fewer than four cards are left free.
                    if (handCards.numCards < 4) {
                        break;
                    }

                    // Any action with a rank-7 card is skipped here.
                    boolean ok = true;

                    for (action.cards.startLoop(); action.cards.next(); ) {
                        if (action.cards.card.rank == 7) {
                            ok = false;
                            break;
                        }
                    }

                    if (ok) {

                        if (action.dest == null) {

                            actionsToGoOut.add(action);

                        } else {

                            if (action.score >= 0) {

                                if (action.dest.meld.numCards < 7) {

                                    // Additions must keep at least two cards free (fewer than
                                    // handCards minus one) unless all cards may be used or a
                                    // seven-card meld is needed for the single required canasta.
                                    if (AIManager.canUseAllCards
                                            || (!AIManager.canUseAllCards
                                            && action.cards.numCards
                                            < handCards.numCards - 1)
                                            || (AIManager.numCanastasToGoOut == 1
                                            && action.cards.numCards >= 7)) {

                                        ok = true;

                                        // Additions that contain wild cards are skipped.
                                        for (action.cards.startLoop(); action.cards.next(); ) {
                                            if (MeldsOnTable.WILD_RANKS
                                                    .contains(action.cards.card.rank)) {
                                                ok = false;
                                                break;
                                            }
                                        }

                                        if (ok && handCards.hasCards(action.cards)) {

                                            for (action.cards.startLoop(); action.cards.next(); ) {
                                                handCards.remove(action.cards.card);
                                            }

                                            meldedPoints += Points.cardsPoints(action.cards);

                                            necessaryActions.add(action);

                                            // Additions stop once fewer than five cards are left
                                            // free.
                                            if (handCards.numCards < 5) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // New melds are tried only while more than MIN_CARDS_ON_HAND cards are left free.
                if (handCards.numCards > MIN_CARDS_ON_HAND) {

                    while (actionsToGoOut.numActions > 0) {
                        action = actionsToGoOut.removeFirst();

                        if (action.score >= 0) {

                            // At low meld minimums, new melds holding wild cards are not used.
                            if (AIManager.minPointsToMeld <= Points.minPointsMeld1495) {
                                action.cards.startLoop();
                                boolean ok = true;
                                while (action.cards.next()) {
                                    if (MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
                                        ok = false;
                                        break;
                                    }
                                }
                                if (!ok) {
                                    continue;
                                }
                            }

                            if (AIManager.canUseAllCards
                                    || (!AIManager.canUseAllCards
                                    && action.cards.numCards < handCards.numCards - 1)
                                    || (AIManager.numCanastasToGoOut == 1
                                    && action.cards.numCards >= 7)) {

                                if (handCards.hasCards(action.cards)) {

                                    for (action.cards.startLoop(); action.cards.next(); ) {
                                        handCards.remove(action.cards.card);
                                    }

                                    meldedPoints += Points.cardsPoints(action.cards);

                                    necessaryActions.add(action);

                                    // At meld minimums up to minPointsMeld2995, new melds stop
                                    // once the free cards fall to MIN_CARDS_ON_HAND; above that,
                                    // every candidate is tried.
                                    if (handCards.numCards <= MIN_CARDS_ON_HAND
                                            && AIManager.minPointsToMeld <= Points.minPointsMeld2995) {
                                        break;
                                    }
                                }
                            }

                        }

                    }
                }

                // If the plan does not reach the minimum meld, nothing is laid down this turn.
                if (meldedPoints < AIManager.minPointsToMeld) {
                    necessaryActions.reset();
                    actionsToGoOut.reset();
                }

            }

            // Planned actions are returned one per call; later calls skip planning because
            // hasProcessedActions is now set.
            if (necessaryActions.numActions > 0) {

                // necessary actions to get to the meld

                action = necessaryActions.removeFirst();

                AIManager.deck = action.cards;
                AIManager.meld = action.dest;

                if (AIManager.meld != null) {
                    return AIManager.ACTION_ADD_TO_MELD;
                } else {
                    return AIManager.ACTION_CREATE_MELD;
                }
            }
        }

        // An empty hand reports ACTION_USED_ALL; otherwise the state moves to discarding and the
        // discard is chosen at once.
        if (AIManager.playerHandCards.numCards == 0) {

            return AIManager.ACTION_USED_ALL;

        } else {

            AIManager.state = AIManager.STATE_DISCARD;

            return decideDiscard();
        }
    }

    /**
     * Scores candidate cards, sorts them by points, and picks the top candidate that still matches
     * a hand card, falling back to a random hand card.
     */
    @Override
    public int decideDiscard() {

        boolean ok = true;

        // Drops remainingCards entries no longer in hand; the scan restarts after each removal
        // because the deck is changed while being walked.
        while (ok) {

            ok = false;

            remainingCards.startLoop();
            while (remainingCards.next()) {
                if (AIManager.playerHandCards.indexOf(remainingCards.card) < 0) {
                    ok = true;
                    remainingCards.remove(remainingCards.card);
                    break;
                }
            }
        }

        cardsToDiscard.reset();

        // remainingCards is used only at meld minimums up to minPointsMeld2995; otherwise every
        // non-wild hand card is a candidate.
        if (remainingCards.numCards > 0 && AIManager.minPointsToMeld <= Points.minPointsMeld2995) {

            // we define canasta targets

            Deck canastaTargetCardsToDiscard = new Deck();

            // A remaining non-rank-7 card is a canasta target when the first rival meld of its
            // rank is unfinished and that meld, plus this card, plus the pile cards of that rank
            // reach seven.
            remainingCards.startLoop();
            while (remainingCards.next()) {
                if (remainingCards.card.rank != 7) {

                    MeldSprite rivalMeld = null;
                    int numCards = 0;
                    int i = 0, size = AIManager.rivalTeamMelds.size();

                    while (i < size) {
                        if (AIManager.rivalTeamMelds.get(i).meld.mainRank == remainingCards.card.rank) {
                            if (AIManager.rivalTeamMelds.get(i).meld.numCards < 7) {
                                rivalMeld = AIManager.rivalTeamMelds.get(i);
                            }
                            break;
                        } else {
                            ++i;
                        }
                    }

                    if (rivalMeld != null) {

                        // Example: a 4-card rival meld with 2 pile cards of that rank gives 4 + 1
                        // + 2 = 7, so the card is a target.
                        numCards = rivalMeld.meld.numCards + 1;

                        AIManager.discardPile.cards.startLoop();
                        while (AIManager.discardPile.cards.next()) {

                            if (AIManager.discardPile.cards.card.rank == remainingCards.card.rank) {
                                ++numCards;
                            }

                        }
                    }

                    if (numCards >= 7) {
                        canastaTargetCardsToDiscard.addBottom(remainingCards.card);
                    }
                }
            }

            // With targets and an unfrozen pile, every non-wild hand card is a candidate and those
            // matching a target rank get 300 extra points; otherwise only the remaining cards are
            // candidates.
            if (canastaTargetCardsToDiscard.numCards > 0 && !AIManager.isDiscardFrozen) {

                AIManager.playerHandCards.startLoop();

                while (AIManager.playerHandCards.next()) {

                    if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {

                        Card card = AIManager.playerHandCards.card.clone();

                        if (card != null) {

                            canastaTargetCardsToDiscard.startLoop();
                            while (canastaTargetCardsToDiscard.next()) {
                                if (canastaTargetCardsToDiscard.card.rank == card.rank) {
                                    card.points += 300;
                                    break;
                                }
                            }

                            cardsToDiscard.addBottom(card);
                        }
                    }
                }

            } else {

                remainingCards.startLoop();
                while (remainingCards.next()) {
                    cardsToDiscard.addBottom(remainingCards.card.clone());
                }
            }

        } else {

            AIManager.playerHandCards.startLoop();
            while (AIManager.playerHandCards.next()) {
                if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {
                    cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());
                }
            }
        }

        int i, size;

        size = AIManager.playerTeamMelds.size();

        // Candidates matching an unfinished team meld of a rank other than 7 gain 300 × meld size
        // / 7 in integer arithmetic, e.g. 171 points for a 4-card meld.
        for (i = 0; i < size; ++i) {

            if (AIManager.playerTeamMelds.get(i).meld.numCards < 7
                    && AIManager.playerTeamMelds.get(i).meld.mainRank != 7) {

                cardsToDiscard.startLoop();
                while (cardsToDiscard.next()) {
                    if (AIManager.playerTeamMelds.get(i).meld.mainRank == cardsToDiscard.card.rank) {
                        cardsToDiscard.card.points += 300
                                * AIManager.playerTeamMelds.get(i).meld.numCards
                                / 7;
                    }
                }
            }
        }

        size = AIManager.rivalTeamMelds.size();

        for (i = 0; i < size; ++i) {

            // Candidates matching an unfinished rival meld gain only 2 points.
            if (AIManager.rivalTeamMelds.get(i).meld.numCards < 7) {

                cardsToDiscard.startLoop();
                while (cardsToDiscard.next()) {

                    if (AIManager.rivalTeamMelds.get(i).meld.mainRank == cardsToDiscard.card.rank) {
                        cardsToDiscard.card.points += 2;
                    }
                }
            }
        }

        // Each candidate gains 10 points, or 5 for rank 7, for every other candidate of its rank,
        // e.g. 20 points each for three of a kind.
        for (i = 0; i < cardsToDiscard.numCards; ++i) {
            cardsToDiscard.startLoop();
            while (cardsToDiscard.next()) {
                if (cardsToDiscard.get(i) != cardsToDiscard.card) {
                    if (cardsToDiscard.get(i).rank == cardsToDiscard.card.rank) {
                        if (cardsToDiscard.get(i).rank == 7) {
                            cardsToDiscard.get(i).points += 5;
                        } else {
                            cardsToDiscard.get(i).points += 10;
                        }
                    }
                }
            }
        }

        // After sorting, the top card is tried first, so the added points shift each candidate's
        // place in that order.
        cardsToDiscard.sortByPoints(true);

        AIManager.card = null;

        // Candidates are matched to hand cards with isSame rather than by reference; each failed
        // match removes the top candidate, so the loop ends after one pass per candidate at most.
        while (AIManager.card == null) {

            if (cardsToDiscard.numCards > 0) {
                for (AIManager.playerHandCards.startLoop(); AIManager.playerHandCards.next(); ) {
                    if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())) {
                        AIManager.card = AIManager.playerHandCards.card;
                        break;
                    }
                }
            }

            if (AIManager.card == null) {
                cardsToDiscard.removeTop();
                if (cardsToDiscard.numCards <= 0) {
                    // When no candidate matches a hand card, a hand card is chosen at random.
                    AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
                }
            }
        }

        return AIManager.ACTION_DISCARD;
    }
}
