/*
 * Holds which screen is shown and whether a game is running, using int constants for both. Moving
 * to a screen also sets the game state.
 */
package com.melvito;

public class GameStatus {
	public static int GAME_RUNNING = 1;
	public static int GAME_PAUSED =  2;
    public static int GAME_OVER =  3;
    public static int GAME_NOT_RUNNING = 4;		//游戏未开始

    public static int GAME_SHOW_MENU = 11;
    public static int GAME_SINGLE_MODE = 12;
    public static int GAME_VSCPU_MODE = 14;
    public static int GAME_HIGHSCORE = 15;
    public static int GAME_HELP = 16;
    
    public static int GAME_SELECT_LEVEL = 21;    	//选择关卡
    public static int GAME_SELECT_DIFFICULTY = 22;	//选择难度
    public static int GAME_SELECT_ROLE = 23;
    public static int GAME_EXIT = 100;
    
    public static int GAME_INVALID_SCREEN = -1;
    
    
    private int currentScreen = GameStatus.GAME_SHOW_MENU;
    private int  currentGameState = GameStatus.GAME_NOT_RUNNING;	//游戏未开始
    public int getCurrentScreen(){
    	return currentScreen;
    };
    /**
     * GAME_INVALID_SCREEN is ignored. Either play mode marks the game running, and any other
     * screen resets it to not running.
     */
    public void gotoScreen(int dstScreen){
    	if( dstScreen != GAME_INVALID_SCREEN){
    		currentScreen = dstScreen;
    		if(dstScreen == GAME_SINGLE_MODE ||
    			dstScreen == GAME_VSCPU_MODE){
    			currentGameState = GAME_RUNNING;
    		}else {
    			currentGameState = GAME_NOT_RUNNING;
    		}
    	}
    }
    public int getCurrentGameState() {
    	return currentGameState;
    }

	/**
	 * Changes the state without changing the screen, for example to pause.
	 */
	public void SetCurrentGameState(int gameState) {
		currentGameState = gameState;
	}

}
