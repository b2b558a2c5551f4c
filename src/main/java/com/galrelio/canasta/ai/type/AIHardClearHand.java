/*
 * Picks the moves of a computer Canasta player that aims to empty its hand: whether to take the
 * discard pile or draw from stock, which meld actions to play, and which card to discard. start
 * puts the hand plus the discard top into handCards and runs AIManager.process on a new thread,
 * which fills AIProcess.actionList. decideBuyFrom or decideActions then filter that list, take
 * each accepted action's cards out of handCards, add their points to meldedPoints and queue the
 * action in necessaryActions. Later decideActions calls pass the queued actions out one per call,
 * and decideDiscard scores what is left once nothing more is played. Each choice is returned as an
 * action code, with its cards, meld or card left in the static AIManager fields deck, meld and
 * card.
 */
package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.AIProcess;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldsOnTable;

public class AIHardClearHand implements IAIType {

    /**
     * Scratch slot for the action being examined, shared by decideBuyFrom and decideActions.
     */
    private AIAction action;
    /**
     * Actions accepted during filtering, waiting to be handed out one per decideActions call.
     */
    private AIActionList necessaryActions;

    /**
     * True once decideActions has drained AIProcess.actionList for the current analysis, so later
     * calls reuse necessaryActions instead of filtering again.
     */
    private boolean hasProcessedActions;

    /**
     * Point total of the actions accepted so far, compared with AIManager.minPointsToMeld; reset
     * by start and when decideActions restarts the analysis.
     */
    private int meldedPoints;

    /**
     * Groupings of the hand built afresh on each decideDiscard call.
     */
    private Deck cardsToDiscard;
    private Deck blackThrees;
    private Deck wildCards;

    /**
     * A new-meld action cut down to its rank-7 cards that are not of suit 2 or 4, kept aside and
     * played only when the hand is almost used up.
     */
    private AIAction actionBlackThrees;
    /**
     * The first usable action that contains the discard top; its cards and destination are what
     * AIManager receives when the pile is taken.
     */
    private AIAction targetAction;
    /**
     * Cards still free for planning; every accepted action's cards are removed, so later actions
     * fail hasCards if they reuse a claimed card.
     */
    private Deck handCards;

    public AIHardClearHand() {
        handCards = new Deck();
        necessaryActions = new AIActionList(50);
        hasProcessedActions = false;

        cardsToDiscard = new Deck();
        blackThrees = new Deck();
        wildCards = new Deck();
    }

    @Override
    public void start() {

        // The discard top is placed with the hand cards so the analysis can find actions that use
        // it; the analysis reads a clone of this deck from AIManager.playerCards.
        Deck deck = new Deck();
        deck.addBottom(AIManager.discardPile.cards.last());
        deck.join(AIManager.playerHandCards);
        AIManager.playerCards = deck.clone();

        handCards.reset();
        handCards.join(deck);

        // Cleared here because decideBuyFrom adds to meldedPoints without resetting it.
        meldedPoints = 0;

        necessaryActions.reset();
        actionBlackThrees = null;

        // The analysis runs asynchronously, so AIProcess.actionList is not ready when start
        // returns.
        AIManager.hasProcessed = false;
        new Thread(AIManager.process).start();
    }

    @Override
    public int decideBuyFrom() {

        Card topCard;

        // An empty pile leaves nothing to take.
        if(AIManager.discardPile.numCards == 0)
            return AIManager.ACTION_BUY_STOCK;

        // The pile is never taken when its top is a wild rank or rank 7.
        if(MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank)
                || AIManager.discardPile.cards.last().rank == 7)
            return AIManager.ACTION_BUY_STOCK;

        //stock is empty: only take the discard if it fits one of our melds
        if (AIManager.stock.numCards == 0) {

            // With no stock left, only an unfrozen pile is taken, and only when its top card
            // matches the main rank of one of the team's melds.
            if (AIManager.isDiscardFrozen || AIManager.discardPile.cards.last().rank == 7)
                return AIManager.ACTION_BUY_STOCK;

            topCard = AIManager.discardPile.cards.last();

            int numMelds = AIManager.playerTeamMelds.size();
            for(int i = 0; i < numMelds; i++) {
                if(AIManager.playerTeamMelds.get(i).meld.mainRank == topCard.rank) {

                    // A meld below 7 cards can always take the card; a meld of 7 or more only when
                    // canAddTopCompletedCanasta allows. The first matching meld is used.
                    if(AIManager.playerTeamMelds.get(i).meld.numCards < 7) {
                        AIManager.deck = new Deck(topCard);
                        AIManager.meld = AIManager.playerTeamMelds.get(i);
                        return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                    }

                    if(AIManager.canAddTopCompletedCanasta) {
                        AIManager.deck = new Deck(topCard);
                        AIManager.meld = AIManager.playerTeamMelds.get(i);
                        return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                    }
                }
            }

            return AIManager.ACTION_BUY_STOCK;
        }

        // Cleared on every call so a target from an earlier turn is never reused.
        targetAction = null;
        if(AIProcess.actionList.numActions > 0) {

            Card discardTop = AIManager.discardPile.cards.last();
            for(int i = 0; i < AIProcess.actionList.numActions; i++) {

                action = AIProcess.actionList.actions[i];
                // Actions with a negative score are never used.
                if(action.score < 0)
                    continue;

                // Only the first usable action holding the discard top becomes the target; later
                // actions holding it fall to the else branch, where hasCards fails because the top
                // card has already been taken out of handCards.
                if (targetAction == null && action.cards.indexOf(discardTop) >= 0) {

                    //a frozen discard pile can only be taken with natural cards of its rank
                    if (AIManager.isDiscardFrozen) {

                        // On a frozen pile the action needs at least three cards, all of the top
                        // card's rank: with a 9 on top, 9-9-9 passes but 9-9 plus a wild fails.
                        if (action.cards.numCards < 3)
                            continue;
                        else {
                            int topDiscardRank = AIManager.discardPile.cards.last().rank;

                            boolean allSameRank = true;
                            action.cards.startLoop();
                            while (action.cards.next()) {
                                if (action.cards.card.rank != topDiscardRank) {
                                    allSameRank = false;
                                    break;
                                }
                            }

                            if (!allSameRank)
                                continue;
                        }
                    }

                    //skip completed canastas unless the top card may still be added
                    if(action.dest == null || AIManager.canAddTopCompletedCanasta || action.dest.meld.numCards < 7) {

                        if(handCards.hasCards(action.cards)) {

                            // Keeps an action from taking nearly every card. With 10 hand cards
                            // and 5 in the pile, an action of 13 or more cards is skipped unless
                            // canUseAllCards is set, or only one canasta is needed to go out and
                            // the action has at least 7 cards.
                            if (!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards - 2) {

                                boolean isExcepton = false;
                                if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7)
                                    isExcepton = true;

                                if(!isExcepton)
                                    continue;
                            }

                            targetAction = action;
                            // The target's points count toward the minimum, and its cards leave
                            // handCards so no other action can claim them.
                            meldedPoints += Points.cardsPoints(action.cards);

                            action.cards.startLoop();
                            while (action.cards.next())
                                handCards.remove(action.cards.card);
                        }
                    }
                } else if(meldedPoints < AIManager.minPointsToMeld) {

                    // A new meld holding any rank-7 card is set aside as a black-three candidate
                    // rather than played.
                    if (action.dest == null) {
                        boolean isTrio = true;
                        action.cards.startLoop();
                        while (action.cards.next()) {
                            if (action.cards.card.rank == 7) {
                                isTrio = false;
                                break;
                            }
                        }

                        if (!isTrio) {
                            action.cards.startLoop();
                            while (action.cards.next()) {
                                if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
                                    // The action's own deck is filtered in place, keeping only
                                    // rank-7 cards of suits other than 4 and 2, so its cards
                                    // change even if it is not kept.
                                    action.cards.remove(action.cards.card);
                                } else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
                                    action.cards.remove(action.cards.card);
                                }
                            }

                            //apply if it's a black trio (not considered as trio)
                            if(action.cards.numCards >= 3) {
                                actionBlackThrees = action;
                            }
                            // The rank-7 action is never queued here; at most it is remembered in
                            // actionBlackThrees.
                            continue;
                        }
                    }

                    if(handCards.hasCards(action.cards)) {

                        if (!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards - 2) {

                            boolean isExcepton = false;
                            if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7)
                                isExcepton = true;

                            if(!isExcepton)
                                continue;
                        }

                        meldedPoints += Points.cardsPoints(action.cards);

                        action.cards.startLoop();
                        while (action.cards.next())
                            handCards.remove(action.cards.card);

                        // Queued so decideActions can play it after the pile is taken.
                        necessaryActions.add(action);
                    }
                }
            }

            // The pile is taken only when an action uses its top card and the accepted actions
            // reach the minimum points.
            if(targetAction == null || meldedPoints < AIManager.minPointsToMeld) {
                actionBlackThrees = null;
                necessaryActions.reset();
                return AIManager.ACTION_BUY_STOCK;
            }

            // A pile of more than 15 cards is always worth taking; the target's deck includes the
            // top card, and a null dest means a new meld.
            if(AIManager.discardPile.numCards > 15) {
                AIManager.deck = targetAction.cards;
                AIManager.meld = targetAction.dest;
                return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
            }

            //aggresive approach
            int discardPoints = AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds);
            // For smaller piles the AIManager.pointsOnDiscard estimate must exceed 300.
            if(discardPoints > 300) {
                AIManager.deck = targetAction.cards;
                AIManager.meld = targetAction.dest;
                return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
            }
        }

        // Reached when no pile is taken; queued work is dropped so decideActions will not play
        // actions planned around the pile.
        actionBlackThrees = null;
        necessaryActions.reset();
        return AIManager.ACTION_BUY_STOCK;
    }

    @Override
    public int decideActions() {

        // Default code when AIManager.meld is null, meaning AIManager.deck forms a new meld.
        int state = AIManager.ACTION_CREATE_MELD;

        // Plays actions queued by decideBuyFrom first, then the black threes, and once both run
        // out re-runs the analysis on the hand as it now stands.
        if(AIManager.mustStartProcess) {

            if(necessaryActions.numActions > 0) {
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                if(AIManager.meld != null)
                    state = AIManager.ACTION_ADD_TO_MELD;
            } else if(AIManager.canUseAllCards && actionBlackThrees != null && AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
                AIManager.deck = actionBlackThrees.cards;
                AIManager.meld = actionBlackThrees.dest;
                actionBlackThrees = null;
            } else {
                actionBlackThrees = null;

                // Clearing the flag routes the following calls to the else branch, which reads the
                // new analysis.
                AIManager.mustStartProcess = false;

                AIManager.hasProcessed = false;
                AIManager.playerCards = AIManager.playerHandCards.clone();

                handCards.reset();
                handCards.join(AIManager.playerHandCards);

                meldedPoints = 0;
                hasProcessedActions = false;
                necessaryActions.reset();

                new Thread(AIManager.process).start();
                // The caller is told to wait while the analysis thread runs.
                state = AIManager.ACTION_WAIT;
            }
        } else {

            if (!hasProcessedActions) {

                // removeFirst consumes the list, so the same actions are never filtered twice.
                while (AIProcess.actionList.numActions > 0) {

                    action = AIProcess.actionList.removeFirst();
                    if(action.score < 0)
                        continue;

                    if (action.dest == null) {

                        boolean isTrio = true;
                        action.cards.startLoop();
                        while (action.cards.next()) {
                            if (action.cards.card.rank == 7) {
                                isTrio = false;
                                break;
                            }
                        }

                        if (!isTrio) {

                            action.cards.startLoop();
                            while (action.cards.next()) {
                                if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
                                    action.cards.remove(action.cards.card);
                                } else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
                                    action.cards.remove(action.cards.card);
                                }
                            }

                            //apply if it's a black trio (not considered as trio)
                            if(action.cards.numCards >= 3) {
                                actionBlackThrees = action;
                            }
                            continue;
                        }
                    }

                    if (handCards.hasCards(action.cards)) {

                        // Only the hand counts here, as the pile is not being taken: with 8 cards
                        // in handCards, an action of 7 or more is skipped, so at least two cards
                        // stay unless the exceptions apply.
                        if (!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards - 1) {

                            boolean isExcepton = false;
                            if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7)
                                isExcepton = true;

                            if(!isExcepton)
                                continue;
                        }

                        action.cards.startLoop();
                        while (action.cards.next())
                            handCards.remove(action.cards.card);

                        meldedPoints += Points.cardsPoints(action.cards);

                        necessaryActions.add(action);
                    }
                }

                // Later calls skip straight to playing or discarding.
                hasProcessedActions = true;
            }

            // Every usable action was collected regardless of points, so nothing is played unless
            // the total reaches the minimum.
            if (meldedPoints >= AIManager.minPointsToMeld && necessaryActions.numActions > 0) {

                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;

                if(AIManager.meld != null)
                    state = AIManager.ACTION_ADD_TO_MELD;

            } else if(AIManager.canUseAllCards && actionBlackThrees != null && AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
                AIManager.deck = actionBlackThrees.cards;
                AIManager.meld = actionBlackThrees.dest;
                actionBlackThrees = null;
            } else if(AIManager.playerHandCards.numCards == 0) {

                // An empty hand is reported instead of discarding.
                state = AIManager.ACTION_USED_ALL;

            } else {
                // The state moves to discarding before the discard is chosen.
                AIManager.state = AIManager.STATE_DISCARD;
                state = decideDiscard();
            }
        }

        return state;
    }

    @Override
    public int decideDiscard() {
        // With one card there is nothing to choose.
        if(AIManager.playerHandCards.numCards == 1) {
            AIManager.card = AIManager.playerHandCards.first();
            return AIManager.ACTION_DISCARD;
        }

        Card card;

        //group cards
        cardsToDiscard.reset();
        blackThrees.reset();
        wildCards.reset();

        // Ordinary cards are copied into cardsToDiscard, so the scores set below change the copies
        // and not the hand's own cards.
        AIManager.playerHandCards.startLoop();
        while(AIManager.playerHandCards.next()) {
            if(MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))
                wildCards.addBottom(AIManager.playerHandCards.card);
            else if(AIManager.playerHandCards.card.rank == 7)
                blackThrees.addBottom(AIManager.playerHandCards.card);
            else
                cardsToDiscard.addBottom(new Card(AIManager.playerHandCards.card.suit, AIManager.playerHandCards.card.rank, 0, 0));
        }

        //dont freeze discard if you have an option
        if(!AIManager.isDiscardFrozen && wildCards.numCards > 0) {
            boolean freezeDiscard = false;

            // Each of the three tests adds at most one point, so freezePoints above 2 needs all
            // three: a pile of 8 or more, the next rival holding 4 or fewer cards, and rivals
            // ahead on melds.
            int freezePoints = 0;
            if(AIManager.discardPile.numCards >= 8)
                freezePoints++;
            if(AIManager.nextRivalNumCards <= 4)
                freezePoints++;
            if(AIManager.rivalTeamMelds.size() > AIManager.playerTeamMelds.size()) {
                if(AIManager.rivalTeamMelds.size() > 4)
                    freezePoints++;
                else if(AIManager.playerTeamMelds.size() == 0 && AIManager.discardPile.numCards > 4)
                    freezePoints++;
            }

            if(freezePoints > 2) {
                // Freezing also needs at least 8 ordinary cards in hand and at least one rival
                // meld.
                if(cardsToDiscard.numCards >= 8 && AIManager.rivalTeamMelds.size() > 0) //means that the melds are already formed
                    freezeDiscard = true;
            }

            if(freezeDiscard) {
                boolean found = false;
                wildCards.startLoop();
                while(wildCards.next()) {
                    // After the break, wildCards.card is the rank-6 wild, which is the one
                    // discarded.
                    if(wildCards.card.rank == 6) {
                        found = true;
                        break;
                    }
                }

                //prefer a wild card of rank 6, otherwise the first one
                if(!found)
                    AIManager.card = wildCards.first();
                else
                    AIManager.card = wildCards.card;

                return AIManager.ACTION_DISCARD;
            }
        }

        //look for ways to get rid of black 3s
        if(AIManager.discardPile.numCards >= 8 && !AIManager.isDiscardFrozen && blackThrees.numCards > 0)
            AIManager.card = blackThrees.first();
        else if(cardsToDiscard.numCards < wildCards.numCards && cardsToDiscard.numCards < 3) {
            //choose a wild card if there is not an alternative
            boolean found = false;
            wildCards.startLoop();
            while(wildCards.next()) {
                if(wildCards.card.rank == 6) {
                    found = true;
                    break;
                }
            }

            if(!found)
                AIManager.card = wildCards.first();
            else
                AIManager.card = wildCards.card;

            return AIManager.ACTION_DISCARD;
        } else {

            cardsToDiscard.startLoop();
            while(cardsToDiscard.next()) {
                // Base scores by rank: 5 for 8–11, 10 for 12–17, 20 for 18; any other rank keeps
                // the value it was created with.
                switch (cardsToDiscard.card.rank) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        cardsToDiscard.card.points = 5;
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        cardsToDiscard.card.points = 10;
                        break;
                    case 18:
                        cardsToDiscard.card.points = 20;
                        break;
                }
            }

            //increase points if it helps the rivals
            int size = AIManager.rivalTeamMelds.size();
            // Rival melds of fewer than 7 cards raise the score of cards matching their main rank.
            // On a frozen pile the score is multiplied by 1.2 and truncated (10 becomes 12);
            // otherwise numCards*300/7 is added in integer math, so a 4-card meld adds 171.
            for(int i = 0; i < size; i++) {
                if(AIManager.rivalTeamMelds.get(i).meld.numCards >= 7)
                    continue;

                cardsToDiscard.startLoop();
                while(cardsToDiscard.next()) {
                    if(AIManager.rivalTeamMelds.get(i).meld.mainRank != cardsToDiscard.card.rank)
                        continue;

                    if(AIManager.isDiscardFrozen) {
                        cardsToDiscard.card.points *= 1.2;
                        continue;
                    }

                    cardsToDiscard.card.points += AIManager.rivalTeamMelds.get(i).meld.numCards * 300 / 7;
                }
            }

            //increase points if it helps my partner
            size = AIManager.playerTeamMelds.size();
            // The team's own incomplete melds add the same numCards*300/7, whether or not the pile
            // is frozen.
            for(int i = 0; i < size; i++) {
                if(AIManager.playerTeamMelds.get(i).meld.numCards >= 7)
                    continue;

                cardsToDiscard.startLoop();
                while(cardsToDiscard.next()) {
                    if(AIManager.playerTeamMelds.get(i).meld.mainRank != cardsToDiscard.card.rank)
                        continue;

                    cardsToDiscard.card.points += AIManager.playerTeamMelds.get(i).meld.numCards * 300 / 7;
                }
            }

            //add points to cards that have others of the same rank
            int pointsToIncrease = 5;
            int numTimes = cardsToDiscard.numCards;
            if(AIManager.playerTeamMelds.size() > 0)
                numTimes = 2;

            for(int j = 0; j < cardsToDiscard.numCards; j++) {

                int timesAdded = 0;

                cardsToDiscard.startLoop();
                while(cardsToDiscard.next()) {
                    // Compares references, so only the card itself is skipped and equal copies
                    // still count.
                    if(cardsToDiscard.get(j) == cardsToDiscard.card)
                        continue;

                    if(cardsToDiscard.get(j).rank == cardsToDiscard.card.rank)
                        cardsToDiscard.get(j).points += pointsToIncrease;
                    else
                        continue;

                    timesAdded++;
                    if(timesAdded >= numTimes)
                        break;
                }
            }

            cardsToDiscard.sortByPoints(true);

            //special rule for big cards
            if(cardsToDiscard.numCards > 0 && cardsToDiscard.first().points > 60 && blackThrees.numCards > 0) {
                AIManager.card = blackThrees.first();
            }
            else {

                AIManager.card = null;
                // Maps the top scored copy back to a real hand card through isSame; a copy with no
                // match is dropped and the next one tried.
                while(AIManager.card == null) {

                    if(cardsToDiscard.numCards > 0) {
                        AIManager.playerHandCards.startLoop();
                        while(AIManager.playerHandCards.next()) {
                            card = AIManager.playerHandCards.card;
                            if(!card.isSame(cardsToDiscard.getTop()))
                                continue;

                            AIManager.card = card;
                            break;
                        }
                    }

                    if(AIManager.card == null) {
                        cardsToDiscard.removeTop();
                        if(cardsToDiscard.numCards <= 0)
                            AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
                    }
                }
            }
        }

        // Every branch that only set AIManager.card returns the discard code here.
        return AIManager.ACTION_DISCARD;
    }
}
