/*
 * MIDlet entry point. startApp runs its setup once: it loads resources and shows the shared
 * GameCanvas with a SplashScene. pauseApp forwards to the canvas, and exitApp stops sound 1 before
 * destroying the MIDlet through the stored instance, so it needs startApp to have run. The static
 * fields are global settings read by the scenes. The constructor overrides their defaults, so
 * useAnimAssets ends up false and the splash takes its key-driven path.
 */
package com.lanmera.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameResources;
import unnamed.GameUtil;

public class MyMIDlet extends MIDlet {

	public static MyMIDlet instance = null;

	private static boolean started = false;

        /**
         * 音量模式
         */
        public static byte soundMode = 0;
        /**
         * 游戏状态
         */
        public static byte gameState = 0;
        /**
         * 调试模式
         */
        public static boolean debugMode = false;
        /**
         * 使用动画的素材,代替预先加载的
         */
        public static boolean useAnimAssets = true;
        /**
         * 难度
         */
        public static byte difficulty = 1;
        /**
         * 显示模式
         */
        public static byte screenScale = 1;
        /**
         * 是否暂停
         */
	  public static boolean paused = false;


	/**
	 * 设置默认值
	 */
	public MyMIDlet() {
		difficulty = 0;
		screenScale = 4;
		useAnimAssets = false;
		gameState = 0;
		debugMode = false;
		soundMode = 0;
		
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
		if (GameCanvas.getInstance() != null) {
			GameCanvas.getInstance().pause();
		}
	}

	protected void startApp() {

		// started keeps a later startApp call from reloading resources and replacing the scene.
		if (started)
			return;
		try {
			started = true;
			instance = this;
			GameResources.loadData();
			GameCanvas canvas = GameCanvas.getInstance();
			try{
				// A scene that fails to construct is ignored, and the canvas is still repainted
				// and shown.
				canvas.setScene(new SplashScene()); 
			}catch(Exception e){
			}
			canvas.repaint();
			Display.getDisplay(this).setCurrent(canvas);
			System.gc();
		} catch (Exception ex) {
		}
	}

	public final boolean openUrl(String s) {
		// Returns false only when platformRequest throws.
		try {
			platformRequest(s);
		} catch (Exception _ex) {
			return false;
		}
		return true;

	}

	public static void exitApp() {
		GameUtil.stopSound(1);
		instance.notifyDestroyed();
	}	
}
