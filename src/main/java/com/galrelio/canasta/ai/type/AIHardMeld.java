package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.AIProcess;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldsOnTable;

public class AIHardMeld implements IAIType
{
	public static int MIN_CARDS_ON_HAND = 10;
	
	/**
	 * This is a working copy of the cards; cards are removed from it as actions reserve them.
	 */
	private Deck handCards = new Deck();
	
	private AIAction action;
	

	/**
	 * This is the sum of Points.cardsPoints over the reserved actions, compared against
	 * AIManager.minPointsToMeld.
	 */
	private int meldedPoints;
	
	// ações necessárias para baixar o jogo ou recuperar o descarte
	private AIActionList necessaryActions = new AIActionList(50);
	
	// indica as cartas que se deve descartar
	private Deck cardsToDiscard = new Deck();
	
	// indica as cartas a serem utilizadas para ir p/ neve
	private AIActionList actionsToGoOut = new AIActionList(50);
	
	// indica se já procesou
	private boolean hasProcessedActions = false;

	@Override
	public void start() {
		// The discard top is combined with the hand, so plans may use the card that would be
		// picked up.
		Deck cards = new Deck();
		cards.addBottom(AIManager.discardPile.cards.last());
		cards.join(AIManager.playerHandCards);
		AIManager.playerCards = cards.clone();
		
		handCards.reset();
		handCards.join(cards);
		meldedPoints = 0;
		
		necessaryActions.reset();
		

		actionBlackThrees = null;
		actionsToGoOut.reset();
		
		// hasProcessed is cleared before the process thread starts.
		AIManager.hasProcessed = false;
		
		// inicia processo para melhorar as melds
		new Thread(AIManager.process).start();
	}

	
	@Override
	public int decideBuyFrom() {				
		// compra do estoque se o descarte estiver vazio
		if(AIManager.discardPile.numCards == 0)
			return AIManager.ACTION_BUY_STOCK;
		
		// se o topo do descarte for coringa ou de rank 7, não tentar recuperar
		if(MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank) 
				|| AIManager.discardPile.cards.last().rank == 7)
			return AIManager.ACTION_BUY_STOCK;
		
		// sem estoque, só recupera o descarte se puder adicioná-lo a um meld existente
		if(AIManager.stock.numCards == 0) {
			// se o descarte tem carta preta ou está congelado, então compra do estoque
			if(AIManager.isDiscardFrozen || AIManager.discardPile.cards.last().rank == 7)
				return AIManager.ACTION_BUY_STOCK;
			
			Card card = AIManager.discardPile.cards.last();
			
			// adiciona a carta do descarte em um meld existente
			for(int i = 0, size = AIManager.playerTeamMelds.size(); i < size; i++) {
				// adiciona no meld desde que tenha menos que 7 cartas ou que se possa completar canastras
				if(AIManager.playerTeamMelds.get(i).meld.mainRank == card.rank) {
					// With the stock empty, the discard is taken only onto a team meld of its rank
					// that has under 7 cards, or onto a completed canasta when that is allowed.
					if(AIManager.playerTeamMelds.get(i).meld.numCards < 7) {
						AIManager.deck = new Deck(card);
						AIManager.meld = AIManager.playerTeamMelds.get(i);
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					} else if(AIManager.canAddTopCompletedCanasta) {
						AIManager.deck = new Deck(card);
						AIManager.meld = AIManager.playerTeamMelds.get(i);
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
				}
			}
			
			// se não pode recuperar, compra do estoque
			return AIManager.ACTION_BUY_STOCK;
		}
		
		// busca todas as combinações possíveis de melds candidatos
		targetAction = null;
		// Only the first scanned action that holds the discard top becomes targetAction. Every
		// other action counts toward the minimum only while meldedPoints is still below it. Each
		// accepted action removes its cards from handCards, so later actions compete for whatever
		// cards are left.
		if(AIProcess.actionList.numActions > 0) {
			
			// captura o card atual do top da pilha
			Card topCard = AIManager.discardPile.cards.last();
			
			for(int actionIndex = 0; actionIndex < AIProcess.actionList.numActions; actionIndex++) {
				action = AIProcess.actionList.actions[actionIndex];
				if(action.score < 0)
					continue;
				
				// realiza a ação de combinação de melds e coleta as ações para os demais melds
				if(targetAction == null && action.cards.indexOf(topCard) >= 0) {
					
					// ignora ações em canastras completas quando não puder adicionar nelas
					if(!AIManager.canAddTopCompletedCanasta && (action.dest != null && action.dest.meld.numCards >= 7))
						continue;
					
					// se o numCards combinando for diferente do topo do descarte e o meld está congelado, então ignora
					if(AIManager.isDiscardFrozen) {
						// se possuem menos que 3 cartas, ignora esta ação, pois não poderia utilizar ela no jogo
						if(action.cards.numCards < 3)
							continue;
						
						// todas as cartas devem ser do mesmo value
						int value = AIManager.discardPile.cards.last().rank;
						// On a frozen pile, the target action needs 3 or more cards, all of the
						// discard top's rank.
						boolean canContinue = true;
						action.cards.startLoop();
						while(action.cards.next()) {
							if(action.cards.card.rank != value) {
								canContinue = false;
								break;
							}
						}
						
						if(!canContinue)
							continue;
					}

					// verifica se possui as cartas necessárias
					if(!handCards.hasCards(action.cards))
						continue;
					
					// se sobrarem poucas cartas na mão, só continua quando faltar uma canastra para ir p/ neve
					if(!AIManager.canUseAllCards && action.cards.numCards >= (handCards.numCards + AIManager.discardPile.numCards) - 2) {
						// An action is skipped when it would leave two or fewer of hand plus pile,
						// for example 10 or more cards with 8 in hand and 4 on the pile. The
						// exception is when one canasta is still needed and the action has 7 or
						// more cards.
						boolean canTakeRisk = false;
						
						// quando só precisa de uma canastra para ir p/ neve
						if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7)
							canTakeRisk = true;
						
						if(!canTakeRisk)
							continue;
					}
						
					// confirma a ação
					targetAction = action;
					
					// atualiza os pontos baixados
					meldedPoints += Points.cardsPoints(action.cards);
					
					// remove as cartas utilizadas
					action.cards.startLoop();
					while(action.cards.next()) {
						handCards.remove(action.cards.card);
					}
				} else {
					// enquanto não atingir a pontuação mínima, coleta as demais melds
					if(meldedPoints < AIManager.minPointsToMeld) {
						if(action.dest == null) {
							boolean canMove = true;
							
							// se a ação para um novo meld possuir uma carta de bixo, então não poderá ser movido
							action.cards.startLoop();
							while(action.cards.next()) {
								if(action.cards.card.rank == 7) {
									canMove = false;
									break;
								}
							}
							
							// mantém apenas os três pretos da ação
							if(!canMove) {
								// Only rank-7 cards whose suit is neither 4 nor 2 are kept. With 3
								// or more left they become actionBlackThrees; the action itself is
								// never reserved.
								action.cards.startLoop();
								while(action.cards.next()) {
									if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
										action.cards.remove(action.cards.card);
									} else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
										action.cards.remove(action.cards.card);
									} 
								}
								
								if(action.cards.numCards >= 3)
									actionBlackThrees = action;
								
								continue;
							}
						}
						
						// verifica se possui as cartas necessárias
						if(!handCards.hasCards(action.cards))
							continue;
						
						// só pode baixar o meld se não restar apenas rankinhos na mão, exceto quando puder baixar todas as cartas
						if(!AIManager.canUseAllCards && action.cards.numCards >= (handCards.numCards + AIManager.discardPile.numCards) - 2) {
							boolean canTakeRisk = false;

							// quando só precisa de uma canastra para ir p/ neve
							if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7)
								canTakeRisk = true;
							
							if(!canTakeRisk)
								continue;
						}
						
						// atualiza os pontos baixados
						meldedPoints += Points.cardsPoints(action.cards);
						
						// remove as cartas utilizadas
						action.cards.startLoop();
						while(action.cards.next()) {
							handCards.remove(action.cards.card);
						}
						
						//adiciona na lista de ações
						necessaryActions.add(action);
						
					} 
				}
			}
	
			// verifica se existe ação a ser realizada
			if(targetAction == null || meldedPoints < AIManager.minPointsToMeld) {
				// Past this check the pile is taken if it holds over 15 cards or is worth over
				// 300. With under 3 cards left in hand the stock is used. Otherwise the pile is
				// taken when it is worth over 50 with 4 or fewer cards, or over 15 with more. Each
				// time 7 is returned, AIManager.deck and AIManager.meld are set first.
				actionBlackThrees = null;
				necessaryActions.reset();
				return AIManager.ACTION_BUY_STOCK;
			}
			
			// compra do descarte se ele tiver mais que 15 cartas
			if(AIManager.discardPile.numCards > 15) {
				// compra da pilha do descarte
				AIManager.deck = targetAction.cards;
				AIManager.meld = targetAction.dest;
				return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
			}
			
			// compra do descarte se ele valer mais que 300 pontos
			if(AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > 300) {
				// compra da pilha do descarte
				AIManager.deck = targetAction.cards;
				AIManager.meld = targetAction.dest;
				return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
			}
			
			// se sobrarem menos que 3 cartas na mão, compra do estoque
			if(handCards.numCards < 3) {
				actionBlackThrees = null;
				necessaryActions.reset();
				return AIManager.ACTION_BUY_STOCK;
			}
			
			
			// compra do lixo se o valor do descarte estiver entre a faixa
			if(AIManager.discardPile.numCards <= 4) {
				if(AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > 50) {
					AIManager.deck = targetAction.cards;
					AIManager.meld = targetAction.dest;
					return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
				}
			} else {
				// com mais cartas no descarte, basta ele valer mais que 15 pontos
				if(AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > 15) {
					AIManager.deck = targetAction.cards;
					AIManager.meld = targetAction.dest;
					return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
				}
			}
		}
		
		actionBlackThrees = null;
		necessaryActions.reset();
		
		// compra da pilha do estoque
		return AIManager.ACTION_BUY_STOCK;
	}


	@Override
	public int decideActions() {		
		// processa as ações a serem realizadas
		if(AIManager.mustStartProcess) {
			if(necessaryActions.numActions > 0) {
				
				// One reserved action is handed out per call: 3 when it has a destination meld, 2
				// for a new meld.
				action = necessaryActions.removeFirst();
				
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				
				if(AIManager.meld != null)
					return AIManager.ACTION_ADD_TO_MELD;
				return AIManager.ACTION_CREATE_MELD;
			} else {
				// baixa os três pretos quando puder usar todas as cartas
				if(AIManager.canUseAllCards && actionBlackThrees != null) {
					// verifica se o jogador tem todas as cartas para poder baixar sem botar um rankinho no final
					if(AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
						// These are laid only when at most one hand card would be left over after
						// them.
						AIManager.deck = actionBlackThrees.cards;
						AIManager.meld = actionBlackThrees.dest;
						
						actionBlackThrees = null;
						
						return AIManager.ACTION_CREATE_MELD;
					}
				}
				
				// finaliza o processo pois já está sem cartas necessárias
				AIManager.mustStartProcess = false;
				
				// reinicia o estado para um novo processamento
				actionBlackThrees = null;
				// Everything is rebuilt from the current hand before the process restarts. The 0
				// returned below means the caller waits for the new run.
				necessaryActions.reset();
				actionsToGoOut.reset();
				AIManager.hasProcessed = false;
				AIManager.playerCards = AIManager.playerHandCards.clone();
				handCards.reset();
				handCards.join(AIManager.playerHandCards);
				meldedPoints = 0;
				
				hasProcessedActions = false;
				
				// reinicia o processo para melhorar a melds
				new Thread(AIManager.process).start();
			}
		} else {
			if(!hasProcessedActions) {
				// Selection runs once per process run and is re-armed only in the restart branch.
				hasProcessedActions = true;
				
				necessaryActions.reset();
				actionsToGoOut.reset();
				
				// seleciona as ações que adicionam cartas em melds existentes
				while(AIProcess.actionList.numActions > 0) {
					// removeFirst drains the shared AIProcess.actionList, so the actions are
					// consumed here.
					action = AIProcess.actionList.removeFirst();
					
					// se restarem poucas cartas na mão, então não retira mais nada da mão
					if(handCards.numCards < 4)
						break;
					
					// salva numa lista temporária como melds secundárias
					if(action.dest == null) {
						// Actions that create new melds are set aside and only considered in the
						// second pass.
						actionsToGoOut.add(action);
						continue;
					}
					
					boolean canMove = true;
					
					// não pode mexer se possuir bixo
					action.cards.startLoop();
					while(action.cards.next()) {
						if(action.cards.card.rank == 7) {
							canMove = false;
							break;
						}
					}
					
					if(!canMove)
						continue;
					
					// desconsidera as melds com canastras completas
					if(action.score < 0 || action.dest.meld.numCards >= 7)
						continue;
					  
					// se a ação retirar mais que o permitido, então irá ignorar a ação atual
					if((!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards - 1) && !(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7))
						continue;
					
					// não usa coringas em melds limpas ou com menos que 5 cartas
					canMove = true;
					// A wild card disqualifies the action when the target meld is clean or has
					// fewer than 5 cards.
					action.cards.startLoop();
					while(action.cards.next()) {
						if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
							// melds limpas não recebem coringas
							if(action.dest.meld.isClean) {
								canMove = false;
								break;
							}
							
							// se a meld possui menos que 5 cartas e futuramente poderá ser lugar de caringas, então não usará o meld
							if(action.dest.meld.numCards < 5) {
								canMove = false;
								break;
							}
						}
					}
					
					// verifica se possui as cartas necessárias
					if(!canMove || !handCards.hasCards(action.cards))
						continue;
					
					// remove todas as cartas das mãos e coloca num vetor temporário de processamento
					action.cards.startLoop();
					while(action.cards.next()) {
						handCards.remove(action.cards.card);
					}
					meldedPoints += Points.cardsPoints(action.cards);
						
					// adiciona no array temporário de melds
					necessaryActions.add(action);
	
					// para quando restarem menos que 5 cartas na mão
					if(handCards.numCards < 5)
						break;
				}
				
				// caso a mão possua mais cartas que o mínimo, considera as ações para novos melds
				if(handCards.numCards > MIN_CARDS_ON_HAND) {
					// New melds are considered only while more than MIN_CARDS_ON_HAND (10) cards
					// remain. With a minimum of 90 or less, this pass stops once the hand reaches
					// 10.
					while(actionsToGoOut.numActions > 0) {
						action = actionsToGoOut.removeFirst();
						
						// ações para novos melds
						if(action.dest == null) {
							boolean canMove = true;
							
							// se a ação para um novo meld possuir uma carta de bixo, então não poderá ser movido
							action.cards.startLoop();
							while(action.cards.next()) {
								if(action.cards.card.rank == 7) {
									canMove = false;
									break;
								}
							}
							
							// mantém apenas os três pretos da ação
							if(!canMove) {
								action.cards.startLoop();
								while(action.cards.next()) {
									if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
										action.cards.remove(action.cards.card);
									} else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
										action.cards.remove(action.cards.card);
									} 
								}
								
								if(action.cards.numCards >= 3)
									actionBlackThrees = action;
								
								continue;
							}
						}
						
						if(action.score < 0)
							continue;
						
						// irá ignorar o meld que possuir um caringa
						if(AIManager.minPointsToMeld <= Points.minPointsMeld1495) {
							// With a meld minimum of 50 or less, new melds containing a wild card
							// are skipped.
							boolean canContinue = true;
							
							action.cards.startLoop();
							while(action.cards.next()) {
								if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
									canContinue = false;
									break;
								}
							}
							if(!canContinue)
								continue;
						}
						
						// se a ação retirar mais que o permitido, então irá ignorar a ação atual
						if((!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards - 1) && !(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7))
							continue;
							
						// verifica se possui as cartas necessárias
						if(!handCards.hasCards(action.cards))
							continue;
							
						// remove todas as cartas das mãos e coloca num vetor temporário de processamento
						action.cards.startLoop();
						while(action.cards.next()) {
							handCards.remove(action.cards.card);
						}
						meldedPoints += Points.cardsPoints(action.cards);
							
						// adiciona no array temporário de melds
						necessaryActions.add(action);
							
						// para quando a mão chegar ao mínimo de cartas e a pontuação mínima for até 90
						if(handCards.numCards <= MIN_CARDS_ON_HAND && AIManager.minPointsToMeld <= Points.minPointsMeld2995)
							break;
					}
				}

				
				// descarta as ações se não atingir a pontuação mínima
				if(meldedPoints < AIManager.minPointsToMeld) {
					// The points here include cards added to existing melds. If the total falls
					// short, every reserved action is dropped.
					necessaryActions.reset();
					actionsToGoOut.reset();
				}
			}
			
			// processa a mão para sair na frente
			if(necessaryActions.numActions > 0) {
				
				action = necessaryActions.removeFirst();
				
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				
				if(AIManager.meld != null)
					return AIManager.ACTION_ADD_TO_MELD;
				return AIManager.ACTION_CREATE_MELD;
			} else {
				// baixa os três pretos quando puder usar todas as cartas
				if(AIManager.canUseAllCards && actionBlackThrees != null) {
					// verifica se o jogador tem todas as cartas para poder baixar sem botar um rankinho no final
					if(AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
						AIManager.deck = actionBlackThrees.cards;
						AIManager.meld = actionBlackThrees.dest;
						
						actionBlackThrees = null;
						
						return AIManager.ACTION_CREATE_MELD;
					}
				}
				
				// An empty hand returns 4 before any discard is attempted.
				if(AIManager.playerHandCards.numCards == 0)
					return AIManager.ACTION_USED_ALL;
				
				// passa para o descarte
				AIManager.state = AIManager.STATE_DISCARD;
				// The state is set to 3 before the discard decision is made in the same call.
				return decideDiscard();
			}
		}
		
		// aguarda o novo processamento
		return AIManager.ACTION_WAIT;
	}

	
	@Override
	public int decideDiscard() {
		
		// se possuir apenas uma carta, então descartará a carta que sobrou
		if(AIManager.playerHandCards.numCards == 1) {
			// With one card left there is nothing to weigh, so that card is discarded.
			AIManager.card = AIManager.playerHandCards.first();
			return AIManager.ACTION_DISCARD;
		}
		
		cardsToDiscard.reset();
		blackThrees.reset();
		wildCards.reset();
		
		// separa os coringas, as cartas de rank 7 e as demais cartas
		AIManager.playerHandCards.startLoop();
		while(AIManager.playerHandCards.next()) {
			if(MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {
				wildCards.addBottom(AIManager.playerHandCards.card);
			} else if(AIManager.playerHandCards.card.rank == 7) {
				blackThrees.addBottom(AIManager.playerHandCards.card);
			} else {
				// Discard candidates are new Card copies, so the point scoring below never touches
				// the real hand cards. The final pick matches a copy back to a hand card with
				// isSame.
				cardsToDiscard.addBottom(new Card(AIManager.playerHandCards.card.suit, AIManager.playerHandCards.card.rank, 0, 0));
			}
		}
		
		// verifica se deve congelar o descarte
		if(!AIManager.isDiscardFrozen && wildCards.numCards > 0) {
			boolean mustFreezeDiscard = false;
			int mustFreezeDiscardScore = 0;
			
			// The score can reach at most 3, so the "> 2" test below needs all three criteria. It
			// also needs at least 8 ordinary cards and at least one rival meld.
			if(AIManager.discardPile.numCards >= 8)
				++mustFreezeDiscardScore;
			
			if(AIManager.nextRivalNumCards <= 4)
				++mustFreezeDiscardScore;
			
			// se a quantidade de melds do oponente for maior que a sua
			if(AIManager.rivalTeamMelds.size() > AIManager.playerTeamMelds.size()) {
				// caso a quantidade de melds do rival for maior que 4
				if(AIManager.rivalTeamMelds.size() > 4)
					++mustFreezeDiscardScore;
				// caso o jogador não possua melds ainda
				else if(AIManager.playerTeamMelds.size() == 0 && AIManager.discardPile.numCards > 4) 
					++mustFreezeDiscardScore;
			}

			// congela quando todos os critérios forem atendidos e o rival tiver melds
			if(mustFreezeDiscardScore > 2 && cardsToDiscard.numCards >= 8 && AIManager.rivalTeamMelds.size() > 0)
				mustFreezeDiscard = true;
			
			if(mustFreezeDiscard) {
				// descarta um coringa de rank 6, se houver, para congelar o descarte
				wildCards.startLoop();
				while(wildCards.next()) {
					// A rank-6 wild card is preferred; otherwise the first wild card is used.
					if(wildCards.card.rank == 6) {
						AIManager.card = wildCards.card;
						return AIManager.ACTION_DISCARD;
					}
				}
				
				// retira a primeira carta da pilha
				AIManager.card = wildCards.first();
				return AIManager.ACTION_DISCARD;
			}
		}
		
		// segura o descarte das cartas pretas até o ponto de chegar a 8 cartas
		if(AIManager.discardPile.numCards >= 8 && !AIManager.isDiscardFrozen && blackThrees.numCards > 0) {
			// Black threes are held back until the pile has 8 cards and only while it is unfrozen.
			AIManager.card = blackThrees.first();
			return AIManager.ACTION_DISCARD;
		}
		
		// quando as quantidade de caringas for maior que os descartados e houver menos que 3 cartas para descarte
		if(cardsToDiscard.numCards < wildCards.numCards && cardsToDiscard.numCards < 3) {
			// A wild card is thrown when fewer than 3 ordinary cards remain and they are
			// outnumbered by wild cards.
			wildCards.startLoop();
			while(wildCards.next()) {
				if(wildCards.card.rank == 6) {
					AIManager.card = wildCards.card;
					return AIManager.ACTION_DISCARD;
				}
			}
			
			// retira a primeira carta da pilha
			AIManager.card = wildCards.first();
			return AIManager.ACTION_DISCARD;
		}
		
		// calcula os pontos das cartas
		cardsToDiscard.startLoop();
		while(cardsToDiscard.next()) {
			// Ranks 8–11 score 5, ranks 12–17 score 10 and rank 18 scores 20. Other ranks keep the
			// points the copy was built with.
			switch(cardsToDiscard.card.rank) {
				// cartas de 5 pontos
				case 8:
				case 9:
				case 10:
				case 11:
					cardsToDiscard.card.points = 5;
					break;
				
				// cartas de 10 pontos
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					cardsToDiscard.card.points = 10;
					break;
					
				// carta de 20 pontos
				case 18:
					cardsToDiscard.card.points = 20;
					break;
			}
		}
		
		// verifica se existe algum rival com algum meld, então evita descartar as cartas iguais
		for(int iMeld = 0, size = AIManager.rivalTeamMelds.size(); iMeld < size; iMeld++) {
			// Only rival melds under 7 cards count. On an unfrozen pile, a matching card gains
			// numCards*300/7 with integer division: a 5-card meld adds 214 and a 6-card meld adds
			// 257.
			if(AIManager.rivalTeamMelds.get(iMeld).meld.numCards < 7) {
				cardsToDiscard.startLoop();
				while(cardsToDiscard.next()) {
					if(AIManager.rivalTeamMelds.get(iMeld).meld.mainRank == cardsToDiscard.card.rank) {
						// com o descarte congelado, apenas aumenta a pontuação em 20%
						if(AIManager.isDiscardFrozen && AIManager.playerTeamMelds.size() > 1) {
							// Multiplying an int with *= truncates the result, so 10 becomes 12, 5
							// becomes 6 and 0 stays 0.
							cardsToDiscard.card.points *= 1.2;
						} else {
							// aumenta a pontuação conforme o tamanho do meld rival
							cardsToDiscard.card.points += (AIManager.rivalTeamMelds.get(iMeld).meld.numCards *  300) / 7;
						}
					}
				}
			}
		}
		
		// verifica as cartas que o próprio jogador possua melded, prioriza a descida
		for(int iMeld = 0, size = AIManager.playerTeamMelds.size(); iMeld < size; iMeld++) {
			if(AIManager.playerTeamMelds.get(iMeld).meld.numCards < 7) {
				// aumenta o valor das cartas que possui uma melded na mesa
				cardsToDiscard.startLoop();
				while(cardsToDiscard.next()) {
					if(AIManager.playerTeamMelds.get(iMeld).meld.mainRank == cardsToDiscard.card.rank) {
						// Own-team melds under 7 cards raise matching cards by the same
						// numCards*300/7 amount, so a 4-card meld adds 171.
						cardsToDiscard.card.points += (AIManager.playerTeamMelds.get(iMeld).meld.numCards * 300) / 7;
					}
				}
			}
		}

		// aumenta a pontuação das cartas repetidas na mão
		int maxMatches = cardsToDiscard.numCards;
		// Without team melds the match cap is the candidate count, which in effect means no cap.
		if(AIManager.playerTeamMelds.size() > 0)
			maxMatches = 2;
		
		// Each card gets 5 points for every other card of the same rank, up to maxMatches of them.
		// For example, with team melds on the table, three 9s each gain 10, and four 9s also each
		// gain 10 because the cap is 2.
		for(int i = 0; i < cardsToDiscard.numCards; i++) {
			int count = 0;
			cardsToDiscard.startLoop();
			while(cardsToDiscard.next()) {
				if(cardsToDiscard.get(i) != cardsToDiscard.card && cardsToDiscard.get(i).rank == cardsToDiscard.card.rank) {
					cardsToDiscard.get(i).points += 5;
				
					++count;
					if(count >= maxMatches)
						break;
				}
			}
		}
		
		// ordena as cartas pela pontuação
		cardsToDiscard.sortByPoints(true);
				
		// When the card first() yields after sorting scores over 100, a black three, or a wild
		// card on an unfrozen pile, is discarded instead of an ordinary card.
		if(cardsToDiscard.numCards > 0 && cardsToDiscard.first().points > 100) {			
			// descarta as cartas pretas
			if(blackThrees.numCards > 0) {
				AIManager.card = blackThrees.first();
				return AIManager.ACTION_DISCARD;
			}

			// descarta um coringa se o descarte não estiver congelado
			if(wildCards.numCards > 0 && !AIManager.isDiscardFrozen) {
				wildCards.sortByPoints(true);
							
				AIManager.card = wildCards.first();
				return AIManager.ACTION_DISCARD;
			}
		}
		
		AIManager.card = null;
		// Candidates are tried from the top one at a time. A candidate with no isSame match in the
		// hand is dropped, and once none are left a random hand card is chosen.
		while(AIManager.card == null) {
			// verifica se encontreda a mesma carta na mão, caso não encontra, então escolhe aleatoriamente
			if(cardsToDiscard.numCards > 0) {
				AIManager.playerHandCards.startLoop();
				while(AIManager.playerHandCards.next()) {
					if(AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())) {
						AIManager.card = AIManager.playerHandCards.card;
						break;
					}
				}
			}
			
			// desprecia a carta para ser selecionada, pois não está na mão
			if(AIManager.card == null) {
				cardsToDiscard.removeTop();
				
				// caso a carta não estiver na mão, então escolhe uma carta aleatoriamente
				if(cardsToDiscard.numCards <= 0)
					AIManager.card = AIManager.playerHandCards.get((int)(Math.random() * AIManager.playerHandCards.numCards));
			}
		}
		
		return AIManager.ACTION_DISCARD;
	}
	
	
	// indica a ação que busca o melhor meld possível
	private AIAction targetAction;
	
	/**
	 * These are rebuilt from the hand on every decideDiscard call.
	 */
	private Deck blackThrees = new Deck();
	private Deck wildCards = new Deck();
	
	/**
	 * These are the rank-7 cards saved while scanning, laid only when canUseAllCards allows it.
	 */
	private AIAction actionBlackThrees;
	
}
