/*
 * Base for every scene. The constructor creates a Timer and a Navigator world, tick forwards to
 * update, and updateWorld registers the scene with world. All hooks are empty, and subclasses such
 * as GameLevel and SplashScene override the ones they need. GameLevel sets stateCode to 1001 and
 * sceneId to 1.
 */
package com.lanmera.game;

import java.util.Vector;

import unnamed.GraphicsPainter;
import unnamed.Monster;
import unnamed.Navigator;
import unnamed.Timer;

public class GameScene {
        public Vector sprites = new Vector();
        /**
         * 世界
         */
        public Navigator world;

	public byte sceneId;

	public byte frameCounter = 0;
        
        /**
         * 场景业务处理码
         */
        public short stateCode = 0;
        
        public short health = 0;

	public GameScene() {
		new Timer();
		world = new Navigator();
	}

	public final void tick() {
            update();
	}

	public final void updateWorld(boolean flag) {
            world.setGame(this, false);
	}

	public void onStart() {
	}

	protected void onResume() {
	}

	protected void onKeyPressed(int i) {
	}

	protected void onKeyReleased(int i) {
	}

	public void paint(GraphicsPainter g) {
	}

	public void onSpriteDone(Monster monster) {		
	}
        
        public void onPurchase(int code) {		
        }

	public void onCreate() {
	}

	public void update() {
	}

}
