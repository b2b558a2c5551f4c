/*
 * Keeps up to maxActions AIAction candidates in an array whose first numActions slots are filled
 * and whose later slots are null. add appends only while there is room and the action scores at
 * least minScore. remove, removeFirst and removeBottom keep the filled part packed by shifting
 * later entries down, and sort reorders that part in place by score.
 */
package com.galrelio.canasta.ai;

public class AIActionList {
	
	public AIAction[] actions; // simulated meld's
	public int numActions; // how much melds it stores
	public int maxActions; // max allowed actions it stores
	public int minScore; // sets the minimum score that it have to get to go in the ActionList
	
	public AIActionList(int maxNumberActions) {
		maxActions = maxNumberActions;
		numActions = 0;
		actions = new AIAction[maxActions];
		minScore = 0;
	}
	
	public void reset() {
		for (int i=0; i<maxActions; i++)
			actions[i] = null;
		numActions = 0;
	}
	
	public boolean add(AIAction action) {
		boolean result = false;
		
		// A full list, or a score below minScore, makes add return false without storing anything;
		// with the default minScore of 0, any action scoring below zero is refused.
		if (numActions<maxActions && action.score>=minScore) {
			actions[numActions] = action;
			numActions++;
			result = true;
		}
		
		return result;
	}
	
	public AIAction remove(AIAction action) {
		if (numActions>0) {
			int i = -1;
			for (int a=0; a<numActions; a++) {
				// Matching is by reference, so a different object with the same score is not found
				// and null is returned.
				if (actions[a]==action) {
					i = a;
					break;
				}
			}
			
			if (i==-1) return null; // couldn't find the referenced action
			else {
				AIAction found = actions[i];

				for (int a=i; a<numActions-1; a++)
					actions[a] = actions[a+1];
				actions[numActions-1] = null;
				numActions--;

				return found;
			}
		}
		
		return null;
	}
	
	public AIAction removeFirst() {
		AIAction action = null;
		
		if (numActions<=0)
			action = null;
		else {
			action = actions[0];
			
			for (int a=0; a<numActions-1; a++)
				actions[a] = actions[a+1];
			actions[numActions-1] = null;
			numActions--;
		}
		
		return action;
	}
	
	public AIAction removeBottom() {
		AIAction action = null;
		
		if (numActions<=0)
			action = null;
		else {
			action = actions[numActions-1];
			
			actions[numActions-1] = null;
			numActions--;
		}
		
		return action;
	}
	
	public void sort(boolean isAscedent) {
		int targetScore = 0;
		AIAction swap;
		
		if (numActions>1) {
			if (isAscedent) { // lowest ones goes first
				// Each swap moves a lower score into slot i and lowers targetScore, so slot i ends
				// with the smallest remaining score; scores 5, 2, 8 become 2, 5, 8, and equal
				// scores are never swapped.
				for (int i=0; i<numActions-1; i++) {
					targetScore = actions[i].score;

					for (int j=i+1; j<numActions; j++) {
						if (actions[j].score<targetScore) {
							targetScore = actions[j].score;
							
							swap = actions[i];
							actions[i]=actions[j];
							actions[j]=swap;
						}
					}
				}
			}
			else { // biggest ones goes first
				for (int i=0; i<numActions-1; i++) {
					targetScore = actions[i].score;

					for (int j=i+1; j<numActions; j++) {
						if (actions[j].score>targetScore) {
							targetScore = actions[j].score;
							
							swap = actions[i];
							actions[i]=actions[j];
							actions[j]=swap;
						}
					}
				}
			}
		}
	}
	
}
