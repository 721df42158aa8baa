/*
 * Runs a match-three fruit game on a 176x208 full-screen canvas. A worker thread loads models and
 * images behind a splash animation, then steps the game every 50 ms, while paint shows the splash,
 * the menu, options, text pages or the play screen. In play, updateState and drawBoard share the
 * phase code in gamePhase: logic phases scan for matches, drop and pack cells and pick hints, and
 * the animated phases move cells inside drawBoard, so rendering into the back buffer also advances
 * the game. The board lives in cells plus the per-cell bytes of cellFlags, and score pop-ups are
 * textured quads batched through QuadRenderer. The high score and the sound setting persist in a
 * record store.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.render.QuadRenderer;

public class FruitCanvas extends FullCanvas implements Runnable, CommandListener, GameStrings {
   /**
    * Rebuilt by setCameraTransform and handed to graphics3D there; flushQuads draws the pop-ups
    * with the same camera.
    */
   Transform cameraTransform = new Transform();
   Camera camera = new Camera();
   Graphics3D graphics3D = Graphics3D.getInstance();
   Light light = new Light();
   /**
    * Indexed by a cell's fruitType. loadResources fills one slot per fruitNames entry.
    */
   Mesh[] fruitMeshes = new Mesh[8];
   /**
    * drawBoard draws index 0 over the cursor cell and index 1 over a picked cell.
    */
   Mesh[] arrowMeshes = new Mesh[2];
   Background background = new Background();
   QuadRenderer renderer = new QuadRenderer();
   /**
    * Texture that flushQuads uses for every pop-up batch.
    */
   Texture2D fenTexture;
   /**
    * paint, keyPressed and run switch on these state codes.
    */
   static final byte STATE_SPLASH = 20;
   static final byte STATE_MENU = 21;
   static final byte STATE_PLAY = 22;
   static final byte STATE_OPTIONS = 23;
   static final byte STATE_ABOUT = 24;
   static final byte STATE_HELP = 25;
   static final byte SPRITE_1 = 1;
   static final byte SPRITE_2 = 2;
   static final byte SPRITE_3 = 3;
   static final byte SPRITE_4 = 4;
   static final byte SPRITE_5 = 5;
   static final byte SPRITE_6 = 6;
   static final byte SPRITE_7 = 7;
   static final byte SPRITE_8 = 8;
   static final byte SPRITE_9 = 9;
   static final byte SPRITE_10 = 10;
   static final byte SPRITE_11 = 11;
   static final byte SPRITE_12 = 12;
   static final byte SPRITE_13 = 13;
   Random random = new Random();
   /**
    * Holds one of the STATE_ codes. run advances the game only in STATE_PLAY.
    */
   byte state;
   /**
    * Step of the play state machine. updateState handles 1, 2, 3, 4, 6, 7, 8 and 11. drawBoard
    * moves 5, 9 and 10 on when their animation ends. drawHud runs the game-over screens 12 and 13.
    */
   byte gamePhase;
   /**
    * Frames since the current phase began. Most phase changes reset it, and animations and
    * timeouts are timed by it.
    */
   short tick;
   short screenWidth;
   short screenHeight;
   /**
    * A cell at row r and column c sits at x = 1 + 100c, with depth 9 + 100r. The render helpers
    * subtract 350 from both, which centres the 800-unit board on the origin: x runs from -349 to
    * 351.
    */
   byte boardOriginX;
   byte boardOriginY;
   byte cellSize;
   /**
    * An entry is meaningful only where cellFlags[row][col][0] is 1. dropTiles and closeGaps set
    * vacated entries to null.
    */
   FruitCell[][] cells = new FruitCell[8][8];
   /**
    * [0] is 1 for an occupied cell, [1] is 1 when the cell is marked for removal, and [2] is 1
    * while it falls toward a new targetY. The drawing loops walk each column upward from row 7 and
    * stop at the first unoccupied row.
    */
   byte[][][] cellFlags = new byte[8][8][3];
   boolean needsRedraw;
   /**
    * Cursor cell. clearSelection and startGame set it; during a swap it is exchanged with swapRow
    * and swapCol.
    */
   byte selectedRow;
   byte selectedCol;
   /**
    * Cell picked by the first FIRE press, or -1 when no cell is picked.
    */
   byte swapRow;
   byte swapCol;
   /**
    * The two cells that resolveMatches found would form a line if swapped. -1 clears the hint, and
    * drawBoard phase 8 blinks these cells.
    */
   int hintRow1;
   int hintCol1;
   int hintRow2;
   int hintCol2;
   /**
    * Set by the first FIRE press and again when a swap starts. While true during phase 9 and the
    * following scan, the swap is the player's own, so a swap that makes no match is animated back.
    */
   boolean swapPending;
   boolean paused;
   byte level;
   /**
    * Counts the refills that resolveMatches makes when no move is left. Every fifth refill raises
    * level.
    */
   byte movesCounter;
   /**
    * Frames spent in phase 8 since the last refill, or -1 right after one. drawHud shortens the
    * time bar as it nears timerMax, and dropTiles gives back 10 for each clear.
    */
   short timer;
   /**
    * Frames in phase 8, which refills do not reset. After 50 + timerMax frames with moveMade set,
    * updateState removes the bottom row.
    */
   short cascadeTimer;
   /**
    * Frames left for the phase-12 message. spawnTiles sets it to 7 and drawHud counts it down.
    */
   byte countdown;
   /**
    * Cells removed by the current dropTiles pass, which turns them into points in the same call.
    */
   byte removedCount;
   int highScore;
   int score;
   /**
    * 1 enables sound. It starts at 0, or at the setting that loadScores reads back from the store.
    */
   byte soundOn;
   /**
    * Starts at 595 frames and loses 5 each time the level rises below 100, so level 10 allows 550
    * frames.
    */
   int timerMax;
   /**
    * Set by any cursor or FIRE key in phase 8. updateState reads it and clears it for the idle
    * penalty.
    */
   boolean moveMade;
   /**
    * Off-screen frame. renderScene draws it from the game thread and paint copies it in
    * STATE_PLAY.
    */
   Image backBuffer;
   Graphics backGraphics;
   Image backImage;
   Image lightIcon;
   Image moneyImage;
   Image digits1;
   Image digits2;
   Image timeBarImage;
   Image labels1;
   Image labels2;
   Image labels3;
   Image optionsImage;
   Image bottomBar;
   Image titleImage;
   Image loadImage;
   Image columnImage;
   Image columnBaseImage;
   Image columnFootImage;
   Image arrowsImage;
   Image pressedArrowsImage;
   Image highscoreImage;
   Image digits3;
   /**
    * Menu choice from 0 to 4, matching the MENU_ codes. paint shows label icon 3 + cursorIndex.
    */
   int cursorIndex;
   /**
    * Frames left for the HUD points display, or -1 when none is shown. dropTiles sets it to 11.
    */
   int popupTimer;
   int popupValue;
   /**
    * Number of clears since the current swap started. Each cell of a clear scores 10 + 10 *
    * multiplier.
    */
   int multiplier;
   Thread gameThread = null;
   /**
    * Splash animation counter that pauseFrame advances once per call.
    */
   int loadProgress;
   /**
    * Flash of the menu arrows. LEFT sets it to -4 and RIGHT to 4, paint steps it toward 0, and the
    * pressed arrow is drawn on even values.
    */
   int arrowOffset;
   ScrollMenu menu = null;
   public static final int COLOR_YELLOW = 16776960;
   public static final int COLOR_BLACK = 0;
   public static final int COLOR_BLUE = 255;
   public static final int COLOR_WHITE = 16777215;
   Image arrowUpImage;
   Image arrowDownImage;
   String[] fruitNames = new String[]{"ananas", "apple", "banana", "cherry", "orange", "pear", "plum"};
   int[] scratchInts = new int[64];
   /**
    * Shared by every render helper, each of which rebuilds it from identity.
    */
   Transform fruitTransform = new Transform();
   /**
    * Degrees about the vertical axis, advanced by 16 each play frame and reset to 0 at 360. It
    * turns the cursor cell, the picked cell and the swapping fruit, and the arrows.
    */
   int spinAngle = 0;
   /**
    * Pop-up slots: [0] is the value, or -1 when the slot is free; [2] to [4] are the world
    * position; [10] is the age; [11] is the lifetime; [14] is the multiplier.
    */
   int[][] popups = new int[20][17];
   /**
    * Queued glyph quads: [0] to [2] are the corner, [3] and [4] the width and height, [5] the
    * template, [6] the frame, [7] the uv mode and [8] the texture index.
    */
   int[][] quads = new int[256][9];
   int quadCount;
   int[] lookupTable = new int[16];
   /**
    * Twelve shorts per quad (x, y and z of four corners), refilled for each batch in flushQuads.
    */
   short[] quadPositions = new short[1536];
   /**
    * Eight shorts per quad (u and v of four corners), filled beside quadPositions.
    */
   short[] quadTexCoords = new short[1024];
   int[] quadColors = new int[1];
   byte[] emptyBytes = new byte[0];
   /**
    * Each frame takes eight ints starting at 8 * frame. Entry 0 groups quads into batches, and
    * entries 1 to 4 give the texture rectangle's u, v, width and height.
    */
   static int[][] tileTemplates = new int[][]{{0, 0, 0, 9, 18, 4, 9, 0, 0, 9, 0, 9, 18, 4, 9, 0, 0, 18, 0, 9, 18, 4, 9, 0, 0, 27, 0, 9, 18, 4, 9, 0, 0, 36, 0, 9, 18, 4, 9, 0, 0, 45, 0, 9, 18, 4, 9, 0, 0, 54, 0, 9, 18, 4, 9, 0, 0, 63, 0, 9, 18, 4, 9, 0, 0, 72, 0, 9, 18, 4, 9, 0, 0, 81, 0, 9, 18, 4, 9, 0, 0, 90, 0, 9, 18, 4, 9, 0}, new int[0]};
   /**
    * Height of a swapping fruit for each 5-unit step. animateCellSwap reads index remaining / 5 -
    * 1, so over a 100-unit move the height rises from 0 to 45 and falls back to 0 across 20 steps.
    */
   byte[] swapOffsets = new byte[]{0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 45, 40, 35, 30, 25, 20, 15, 10, 5, 0};
   /**
    * Raw key codes that the handlers compare against directly. mapKey returns them unchanged.
    */
   int KEY_OK = -6;
   int KEY_BACK = -7;
   Player musicPlayer;
   Player sfxPlayer;
   /**
    * Index 0 is the MIDI music that playSound type 1 starts. The other entries are AMR effects for
    * type 2.
    */
   String[] soundFiles = new String[]{"backsound.mid", "movedown.amr", "exchange.amr", "disappear.amr", "moveleft.amr"};
   static final byte MENU_PLAY = 0;
   static final byte MENU_OPTIONS = 1;
   static final byte MENU_HELP = 2;
   static final byte MENU_ABOUT = 3;
   static final byte MENU_EXIT = 4;
   static final String SCORE_STORE = "scores";

   /**
    * Reads the saved settings first, so soundOn is known before any sound plays. It then fixes the
    * screen size and starts the game thread in the splash state.
    */
   public FruitCanvas() {
      this.setFullScreenMode(true);

      try {
         this.loadScores();
         this.state = STATE_SPLASH;
         this.screenWidth = 176;
         this.screenHeight = 208;
         this.tick = 0;
         this.loadProgress = 0;
         // Only the splash image is loaded here, because paint needs it for STATE_SPLASH before
         // the thread has loaded anything else.
         this.loadImage = Image.createImage("/load.png");
         this.gameThread = new Thread(this);
         this.gameThread.start();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs on the game thread before its main loop. It calls pauseFrame between load steps, so the
    * splash dots keep moving, and it switches to STATE_MENU only at the end. An exception skips
    * the remaining loads but still reaches the switch to the menu.
    */
   private void loadResources() {
      // 36 pauses of at least 100 ms hold the splash for more than 3.6 s before loading begins.
      for(int i = 0; i < 36; ++i) {
         this.pauseFrame();
      }

      try {
         this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
         this.backGraphics = this.backBuffer.getGraphics();
         this.pauseFrame();
         this.light.setMode(Light.AMBIENT);
         this.light.setColor(15786192);
         this.light.setIntensity(0.9F);
         this.pauseFrame();

         int i;
         // Uses the first root object of each file and gives each fruit its own duplicate.
         for(i = 0; i < this.fruitNames.length; ++i) {
            this.fruitMeshes[i] = (Mesh)Loader.load("/" + this.fruitNames[i] + ".m3g")[0].duplicate();
         }

         this.pauseFrame();
         this.arrowMeshes[0] = (Mesh)Loader.load("/arrowred.m3g")[0];
         this.pauseFrame();
         this.arrowMeshes[1] = (Mesh)Loader.load("/arrow.m3g")[0];
         this.pauseFrame();
         this.backImage = Image.createImage("/back.png");
         this.pauseFrame();
         this.background.setImage(new Image2D(Image2D.RGB, this.backImage));
         this.pauseFrame();
         this.camera.setPerspective(45.0F, 1.0F, 1.0F, 10000.0F);
         // Points the camera 45 degrees down at the board centre from 1200 units away.
         this.setCameraTransform(0, 0, 0, 0.0F, 45.0F, 1200);
         this.pauseFrame();
         this.fenTexture = new Texture2D(QuadRenderer.loadImage("/fen.png", true));
         this.pauseFrame();

         // Marks every pop-up slot free. spawnPopup looks for the value -1.
         for(i = 0; i < this.popups.length; ++i) {
            this.popups[i][0] = -1;
         }

         this.pauseFrame();
         this.lightIcon = Image.createImage("/light.png");
         this.moneyImage = Image.createImage("/money.png");
         this.pauseFrame();
         this.digits1 = Image.createImage("/num1.png");
         this.digits2 = Image.createImage("/num2.png");
         this.pauseFrame();
         this.timeBarImage = Image.createImage("/time.png");
         this.labels1 = Image.createImage("/w1.png");
         this.pauseFrame();
         this.labels2 = Image.createImage("/w2.png");
         this.labels3 = Image.createImage("/w3.png");
         this.pauseFrame();
         this.optionsImage = Image.createImage("/option.png");
         this.bottomBar = Image.createImage("/bottom.png");
         this.pauseFrame();
         this.titleImage = Image.createImage("/title.png");
         this.columnImage = Image.createImage("/c1.png");
         this.pauseFrame();
         this.columnBaseImage = Image.createImage("/c2.png");
         this.columnFootImage = Image.createImage("/c3.png");
         this.pauseFrame();
         this.arrowsImage = Image.createImage("/jt1.png");
         this.pressedArrowsImage = Image.createImage("/jt2.png");
         this.pauseFrame();
         this.highscoreImage = Image.createImage("/hs.png");
         this.digits3 = Image.createImage("/num3.png");
         this.pauseFrame();
         this.arrowUpImage = Image.createImage("/arrowup.png");
         this.arrowDownImage = Image.createImage("/arrowdown.png");
         this.menu = new ScrollMenu(GameStrings.MENU_ITEMS, this.arrowUpImage, this.arrowDownImage);
         this.menu.setSize(this.screenWidth, this.screenHeight);
         this.menu.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         this.pauseFrame();
         // Board geometry. Cell positions and the fall and swap steps in drawBoard and
         // animateCellSwap are all measured in these units.
         this.boardOriginX = 1;
         this.boardOriginY = 9;
         this.cellSize = 100;
         this.pauseFrame();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Another 36 pauses hold the splash after loading.
      for(int i = 0; i < 36; ++i) {
         this.pauseFrame();
      }

      // Resets the counters that the splash used, so play starts from tick 0.
      this.loadProgress = 0;
      this.tick = 0;
      this.state = STATE_MENU;
   }

   /**
    * Advances the splash counter, forces an immediate paint and then sleeps 100 ms. loadResources
    * calls it between its load steps.
    */
   void pauseFrame() {
      try {
         ++this.loadProgress;
         this.repaint();
         this.serviceRepaints();
         Thread.sleep(100L);
      } catch (Exception e) {
      }

   }

   /**
    * Loads resources, then repeats a 50 ms step until gameThread is set to null, which only the
    * exit paths in keyPressed do.
    */
   public void run() {
      try {
         this.loadResources();
      } catch (Exception e) {
      }

      while(this.gameThread != null) {
         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }

         // 22 is STATE_PLAY. Only a running, unpaused game advances; the other states just
         // repaint, which lets paint-driven effects such as arrowOffset move on.
         if (this.state == 22 && !this.paused) {
            ++this.tick;
            if (this.tick == 65535) {
               this.tick = 0;
            }

            // updateState runs before the scene is drawn, so each frame shows the phase that this
            // step chose. Phases 5, 9 and 10 are advanced by the drawing itself.
            this.updateState();
            this.spinAngle += 16;
            if (this.spinAngle >= 360) {
               this.spinAngle = 0;
            }

            // Draws into the back buffer, which paint then copies.
            this.renderScene(this.backGraphics);
         }

         this.repaint();
         this.serviceRepaints();
      }

   }

   /**
    * Draws the screen for the current state. In STATE_PLAY it copies the back buffer that the game
    * thread prepared and adds only the soft-key labels.
    */
   protected void paint(Graphics g) {
      switch(this.state) {
      case STATE_SPLASH:
         g.setColor(COLOR_BLACK);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         int x = (this.screenWidth - this.loadImage.getWidth()) / 2;
         int y = 110;
         this.drawImageRegion(g, x, y, this.loadImage, 0, 0, 39, 11);
         g.setColor(COLOR_WHITE);
         // loadProgress / 3 % 4 gives 0 to 3 dots, each count held for three pauseFrame calls. For
         // loadProgress 7, 7 / 3 = 2, so two dots show.
         if (this.loadProgress / 3 % 4 > 0) {
            g.fillRect(x + 41, y + 7, 2, 2);
         }

         if (this.loadProgress / 3 % 4 > 1) {
            g.fillRect(x + 45, y + 7, 2, 2);
         }

         if (this.loadProgress / 3 % 4 > 2) {
            g.fillRect(x + 49, y + 7, 2, 2);
         }
         break;
      case STATE_MENU:
         g.setColor(COLOR_BLACK);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawBackground(g);
         g.drawImage(this.columnBaseImage, (this.screenWidth - this.columnBaseImage.getWidth()) / 2, 10, 0);
         g.drawImage(this.highscoreImage, 44, 130, 0);
         // The high score in five digits of style 3, drawn right to left from x 126.
         this.drawNumber(g, 126, 130, this.highScore, 5, 3);
         // Icons 3 to 7 are the labels for menu choices 0 to 4.
         this.drawIcon(g, (this.screenWidth - this.labels1.getWidth()) / 2, 155, 3 + this.cursorIndex);
         this.drawImageRegion(g, 20, 158, this.arrowsImage, 0, 0, 9, 9);
         this.drawImageRegion(g, 147, 158, this.arrowsImage, 9, 0, 9, 9);
         // A negative offset flashes the left arrow on -4 and -2 while it counts up to 0; a
         // positive one flashes the right arrow the same way.
         if (this.arrowOffset < 0) {
            if (this.arrowOffset % 2 == 0) {
               this.drawImageRegion(g, 20, 158, this.pressedArrowsImage, 0, 0, 9, 9);
            }

            ++this.arrowOffset;
         }

         if (this.arrowOffset > 0) {
            if (this.arrowOffset % 2 == 0) {
               this.drawImageRegion(g, 147, 158, this.pressedArrowsImage, 9, 0, 9, 9);
            }

            --this.arrowOffset;
         }

         this.drawIcon(g, 0, this.screenHeight - this.labels2.getHeight(), 8);
         this.drawIcon(g, this.screenWidth - 19, this.screenHeight - this.labels2.getHeight(), 9);
         break;
      case STATE_PLAY:
         // The back buffer already holds the 3D view and the HUD. The soft-key labels are hidden
         // during game-over phases 12 and 13.
         g.drawImage(this.backBuffer, 0, 0, 0);
         if (this.gamePhase != 12 && this.gamePhase != 13) {
            // Icon 13 while paused and icon 12 otherwise.
            if (this.paused) {
               this.drawIcon(g, 0, this.screenHeight - this.labels2.getHeight(), 13);
            } else {
               this.drawIcon(g, 0, this.screenHeight - this.labels2.getHeight(), 12);
            }

            this.drawIcon(g, this.screenWidth - 26, this.screenHeight - this.labels2.getHeight(), 11);
         }
         break;
      case STATE_OPTIONS:
         g.setColor(COLOR_BLACK);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawBackground(g);
         this.drawIcon(g, (this.screenWidth - this.labels1.getWidth()) / 2, 15, 4);
         this.drawIcon(g, 36, 60, 14);
         // Icon 15 when sound is on and icon 16 when it is off, each at its own x.
         if (this.soundOn == 1) {
            this.drawIcon(g, 115, 60, 15);
         } else {
            this.drawIcon(g, 106, 60, 16);
         }

         this.drawIcon(g, 0, this.screenHeight - this.labels2.getHeight(), 10);
         this.drawIcon(g, this.screenWidth - 26, this.screenHeight - this.labels2.getHeight(), 11);
         break;
      case STATE_ABOUT:
         g.setColor(COLOR_BLACK);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawBackground(g);
         // The scroll menu holds the text that keyPressed loaded for this page.
         this.menu.paint(g);
         this.drawIcon(g, this.screenWidth - 26, this.screenHeight - this.labels2.getHeight(), 11);
         break;
      case STATE_HELP:
         g.setColor(COLOR_BLACK);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.drawBackground(g);
         this.menu.paint(g);
         this.drawIcon(g, this.screenWidth - 26, this.screenHeight - this.labels2.getHeight(), 11);
      }

   }

   /**
    * Tiles columnImage in two side-by-side columns at y 0, 100 and 200, then lays the foot image
    * along the bottom edge.
    */
   void drawBackground(Graphics g) {
      for(int i = 0; i < 3; ++i) {
         g.drawImage(this.columnImage, 0, 100 * i, 0);
         g.drawImage(this.columnImage, this.columnImage.getWidth(), 100 * i, 0);
      }

      g.drawImage(this.columnFootImage, 0, this.screenHeight - this.columnFootImage.getHeight(), 0);
   }

   /**
    * Draws the 3D board and pop-ups into g, then the HUD. Phases 2, 4, 6 and 7 only run logic, and
    * 12 and 13 show the end screen. For these phases the previous 3D image stays in the buffer and
    * only the HUD is drawn over it.
    */
   public void renderScene(Graphics g) {
      try {
         if (this.gamePhase != 2 && this.gamePhase != 4 && this.gamePhase != 6 && this.gamePhase != 7 && this.gamePhase != 12 && this.gamePhase != 13) {
            // Lights added to Graphics3D stay until reset, so without resetLights the same light
            // would be added again each frame.
            this.graphics3D.resetLights();
            this.graphics3D.addLight(this.light, null);
            this.graphics3D.bindTarget(g);
            this.graphics3D.clear(this.background);
            // The 3D view covers the top 150 rows of the screen.
            this.graphics3D.setViewport(0, 0, 176, 150);
            this.drawBoard(g);
            // Pop-ups age before they are queued. flushQuads must run while the target is still
            // bound, because the queued quads render through it.
            this.updatePopups();
            this.drawPopups(this.graphics3D);
            this.flushQuads(this.graphics3D);
            this.graphics3D.releaseTarget();
         }

         this.drawHud(g);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws one fixed rectangle of a sprite sheet chosen by iconIndex: 0 to 2 come from moneyImage,
    * 3 to 7 from labels1 in 17-pixel rows, 8 to 13 from labels2, 14 to 16 from optionsImage, and
    * 17 and 18 from labels3. Any other index draws nothing.
    */
   public void drawIcon(Graphics g, int x, int y, int iconIndex) {
      switch(iconIndex) {
      case 0:
         this.drawImageRegion(g, x, y, this.moneyImage, 0, 11, 15, 21);
         break;
      case 1:
         this.drawImageRegion(g, x, y, this.moneyImage, 15, 5, 23, 32);
         break;
      case 2:
         this.drawImageRegion(g, x, y, this.moneyImage, 38, 0, 29, 43);
         break;
      case 3:
         this.drawImageRegion(g, x, y, this.labels1, 0, 0, 100, 17);
         break;
      case 4:
         this.drawImageRegion(g, x, y, this.labels1, 0, 51, 100, 17);
         break;
      case 5:
         this.drawImageRegion(g, x, y, this.labels1, 0, 34, 100, 17);
         break;
      case 6:
         this.drawImageRegion(g, x, y, this.labels1, 0, 68, 100, 17);
         break;
      case 7:
         this.drawImageRegion(g, x, y, this.labels1, 0, 17, 100, 17);
         break;
      case 8:
         this.drawImageRegion(g, x, y, this.labels2, 31, 0, 41, 13);
         break;
      case 9:
         this.drawImageRegion(g, x, y, this.labels2, 189, 0, 19, 13);
         break;
      case 10:
         this.drawImageRegion(g, x, y, this.labels2, 73, 0, 42, 13);
         break;
      case 11:
         this.drawImageRegion(g, x, y, this.labels2, 116, 0, 26, 13);
         break;
      case 12:
         this.drawImageRegion(g, x, y, this.labels2, 0, 0, 30, 13);
         break;
      case 13:
         this.drawImageRegion(g, x, y, this.labels2, 143, 0, 45, 13);
         break;
      case 14:
         this.drawImageRegion(g, x, y, this.optionsImage, 0, 0, 54, 14);
         break;
      case 15:
         this.drawImageRegion(g, x, y, this.optionsImage, 55, 0, 25, 14);
         break;
      case 16:
         this.drawImageRegion(g, x, y, this.optionsImage, 81, 0, 34, 14);
         break;
      case 17:
         this.drawImageRegion(g, x, y, this.labels3, 0, 0, 82, 14);
         break;
      case 18:
         this.drawImageRegion(g, x, y, this.labels3, 83, 0, 88, 14);
      }

   }

   /**
    * Clips to the destination rectangle and shifts the whole image back by the source corner, so
    * only the source rectangle shows. Source (9, 0) drawn at (147, 158) places the image at (138,
    * 158) and clips to 9x9 there. The clip is then reset to the full screen.
    */
   public void drawImageRegion(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 0);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Builds the camera pose in order: move to the pan point, turn by yaw about Y, tilt by pitch
    * about X, then back off by distance along the turned Z axis, so the camera looks at the pan
    * point. The angles are negated, so a positive pitch looks down.
    */
   void setCameraTransform(int panX, int panY, int panZ, float yaw, float pitch, int distance) {
      this.cameraTransform.setIdentity();
      this.cameraTransform.postTranslate(panX, panY, panZ);
      this.cameraTransform.postRotate(-yaw, 0.0F, 1.0F, 0.0F);
      this.cameraTransform.postRotate(-pitch, 1.0F, 0.0F, 0.0F);
      this.cameraTransform.postTranslate(0.0F, 0.0F, distance);
      this.graphics3D.setCamera(this.camera, this.cameraTransform);
   }

   /**
    * Draws arrow mesh type 100 units above the board point (col, row), turned by spinAngle. col
    * and row are board units such as targetX and targetY.
    */
   void renderArrow(int col, int row, int type) {
      this.fruitTransform.setIdentity();
      this.fruitTransform.postTranslate(col - 400 + 50, 100.0F, row - 400 + 50);
      this.fruitTransform.postRotate(this.spinAngle, 0.0F, 1.0F, 0.0F);
      this.graphics3D.render(this.arrowMeshes[type], this.fruitTransform);
   }

   /**
    * Draws a fruit upright on the board plane at board point (col, row). It renders through
    * graphics3D's bound target rather than g.
    */
   void renderFruit(Graphics g, int col, int row, int fruitType) {
      this.fruitTransform.setIdentity();
      this.fruitTransform.postTranslate(col - 400 + 50, 0.0F, row - 400 + 50);
      this.graphics3D.render(this.fruitMeshes[fruitType], this.fruitTransform);
   }

   /**
    * Claims the first free pop-up slot, stores the centred position, the value, the multiplier and
    * a lifetime of 30, and returns the slot. Returns null when all 20 slots are busy. The age in
    * [10] is 0 here because updatePopups and startGame zero it when a slot is freed.
    */
   int[] spawnPopup(int x, int y, int z, int value, int multiplier) {
      int popupX = x - 400 + 50;
      int popupY = 0;
      int popupZ = z - 400 + 50;
      int i = 0;

      while(i < this.popups.length) {
         int[] popup = this.popups[i];
         if (popup[0] != -1) {
            ++i;
         } else {
            popup[2] = popupX;
            popup[3] = popupY;
            popup[4] = popupZ;
            popup[0] = value;
            popup[14] = multiplier;
            popup[11] = 30;
            return popup;
         }
      }

      return null;
   }

   /**
    * Ages each active pop-up by 2 per frame. With a lifetime of 30 a pop-up lasts 15 frames, after
    * which its slot is zeroed and marked free.
    */
   void updatePopups() {
      for(int i = 0; i < this.popups.length; ++i) {
         int[] popup = this.popups[i];
         if (popup[0] != -1) {
            popup[10] += 2;
            if (popup[10] >= popup[11]) {
               for(int j = 0; j < popup.length; ++j) {
                  popup[j] = 0;
               }

               popup[0] = -1;
            }
         }
      }

   }

   /**
    * Turns each active pop-up into one quad per glyph and queues them for flushQuads. Free slots
    * are skipped.
    */
   void drawPopups(Graphics3D g3d) {
      // Horizontal distance between glyph centres, and also the width of each glyph quad.
      byte spacing = 24;

      for(int i = 0; i < this.popups.length; ++i) {
         int[] popup = this.popups[i];
         if (popup[0] == -1) {
            continue;
         }

         int value = popup[0];
         int multiplier = popup[14];
         int digits = 0;

         int j;
         // Counts decimal digits. A value of 0 has no digits, so nothing is drawn for it.
         for(j = value; j > 0; j /= 10) {
            ++digits;
         }

         // With a multiplier above 1, two glyphs follow the number: frame 10, then the last digit
         // of the multiplier.
         j = multiplier > 1 ? digits + 2 : digits;
         int[] order = new int[j];
         if (multiplier > 1) {
            order[digits + 0] = 10;
            order[digits + 1] = multiplier % 10;
         }

         j = value;

         // Fills the digits from the right, so order reads most significant first: a value of 30
         // gives {3, 0}.
         while(j > 0) {
            order[--digits] = j % 10;
            j /= 10;
         }

         for(int k = 0; k < order.length; ++k) {
            // Glyph k appears once the age reaches 3k, so the digits show one after another.
            if (popup[10] - k * 3 >= 0) {
               // The whole row rises 3 units per age step, starting 20 above the pop-up's height.
               int yOffset = 20 + popup[10] * 3;
               // The x offset (2k - n) * 12 centres the row: two glyphs get -24 and 0 and together
               // cover -24 to 24.
               this.queueQuad(popup[2], popup[3] + yOffset, popup[4], (k * 2 - order.length) * spacing / 2, 0, 0, 0, order[k], 0, 24, 48, 0);
            }
         }
      }

   }

   /**
    * Appends one quad whose corner is the pop-up position plus the centre offset. When all 256
    * slots are used the quad is dropped. flushQuads consumes the queue and empties it.
    */
   void queueQuad(int col, int elev, int row, int centerX, int centerY, int centerZ, int templateIndex, int frame, int uvMode, int width, int height, int texIndex) {
      if (this.quadCount != this.quads.length) {
         int[] quad = this.quads[this.quadCount++];
         quad[0] = col + centerX;
         quad[1] = elev + centerY;
         quad[2] = row + centerZ;
         quad[3] = width;
         quad[4] = height;
         quad[5] = templateIndex;
         quad[6] = frame;
         quad[8] = texIndex;
         quad[7] = uvMode;
      }
   }

   /**
    * Draws the queued quads in batches, one renderer call for each run of consecutive quads that
    * share template entry 0 and uv mode, then empties the queue.
    */
   void flushQuads(Graphics3D g3d) {
      if (this.quadCount != 0) {
         int start = 0;

         while(start < this.quadCount) {
            int[] first = this.quads[start];
            int[] group = tileTemplates[first[5]];
            int frameBase = first[6] * 8;

            // batch consecutive quads sharing the first template entry and uv mode
            int end;
            for(end = start; end < this.quadCount; ++end) {
               int[] next = this.quads[end];
               int[] nextTemplate = tileTemplates[next[5]];
               int nextBase = next[6] * 8;
               if (group[frameBase + 0] != nextTemplate[nextBase + 0] || first[7] != next[7]) {
                  break;
               }
            }

            int positionCount = 0;
            int texCoordCount = 0;

            // Fills the arrays from index 0 again for each batch, so a batch's data starts at the
            // front.
            for(int t = start; t < end; ++t) {
               int[] quad = this.quads[t];
               int[] template = tileTemplates[quad[5]];
               int base = quad[6] * 8;
               int x0 = quad[0];
               int y0 = quad[1];
               int z0 = quad[2];
               int w = quad[3];
               int h = quad[4];
               // For texture index 0 the corners run counter-clockwise from the lower left in the
               // plane z = z0: (x0, y0), (x0 + w, y0), (x0 + w, y0 + h), then (x0, y0 + h).
               if (quad[8] == 0) {
                  this.quadPositions[positionCount++] = (short)x0;
                  this.quadPositions[positionCount++] = (short)y0;
                  this.quadPositions[positionCount++] = (short)z0;
                  this.quadPositions[positionCount++] = (short)(x0 + w);
                  this.quadPositions[positionCount++] = (short)y0;
                  this.quadPositions[positionCount++] = (short)z0;
                  this.quadPositions[positionCount++] = (short)(x0 + w);
                  this.quadPositions[positionCount++] = (short)(y0 + h);
                  this.quadPositions[positionCount++] = (short)z0;
                  this.quadPositions[positionCount++] = (short)x0;
                  this.quadPositions[positionCount++] = (short)(y0 + h);
                  this.quadPositions[positionCount++] = (short)z0;
               }

               int u = template[base + 1];
               int v = template[base + 2];
               int uWidth = template[base + 3];
               int vHeight = template[base + 4];
               // Texture rows grow downward, so the lower corners take v + vHeight and the upper
               // corners take v, which keeps the glyphs upright.
               this.quadTexCoords[texCoordCount++] = (short)u;
               this.quadTexCoords[texCoordCount++] = (short)(v + vHeight);
               this.quadTexCoords[texCoordCount++] = (short)(u + uWidth);
               this.quadTexCoords[texCoordCount++] = (short)(v + vHeight);
               this.quadTexCoords[texCoordCount++] = (short)(u + uWidth);
               this.quadTexCoords[texCoordCount++] = (short)v;
               this.quadTexCoords[texCoordCount++] = (short)u;
               this.quadTexCoords[texCoordCount++] = (short)v;
            }

            // Draws with the board's camera and Graphics3D, so the pop-ups sit in the same scene
            // as the meshes.
            this.renderer.setCamera(this.camera);
            this.renderer.setGraphics3D(g3d);
            // Draws end - start quads from the arrays filled above.
            this.renderer.drawQuad(this.fenTexture, 0, 0, null, QuadRenderer.FLAG_ALPHA | QuadRenderer.FLAG_TEXTURE | QuadRenderer.FLAG_2, end - start, this.quadPositions, this.emptyBytes, this.quadTexCoords, this.quadColors);
            start = end;
         }

         // Empties the queue for the next frame's drawPopups.
         this.quadCount = 0;
      }
   }

   /**
    * Like renderFruit, but lifted by elev and turned by rotation degrees about the vertical axis.
    * animateCellSwap passes the swap arc as elev.
    */
   void renderFruitRotated(int col, int row, int elev, int fruitType, int rotation) {
      this.fruitTransform.setIdentity();
      this.fruitTransform.postTranslate(col - 400 + 50, elev, row - 400 + 50);
      this.fruitTransform.postRotate(rotation, 0.0F, 1.0F, 0.0F);
      this.graphics3D.render(this.fruitMeshes[fruitType], this.fruitTransform);
   }

   /**
    * Draws a fruit on the board plane turned by rotation degrees. drawBoard calls it with
    * spinAngle for the cursor cell and the picked cell.
    */
   void renderFruitAt(int fruitType, int col, int row, int rotation) {
      this.fruitTransform.setIdentity();
      this.fruitTransform.postTranslate(col - 400 + 50, 0.0F, row - 400 + 50);
      this.fruitTransform.postRotate(rotation, 0.0F, 1.0F, 0.0F);
      this.graphics3D.render(this.fruitMeshes[fruitType], this.fruitTransform);
   }

   /**
    * Scans the occupied cells row by row, left to right. It marks runs of three or more equal
    * fruit in cellFlags[..][1] and, until a match turns up, looks for one swap that would make a
    * run. It then picks the next phase: 3 shows a removal, 9 undoes a player swap that matched
    * nothing, 7 shows a hint, and otherwise the board gets new fruit through spawnTiles and phase
    * 10.
    */
   void resolveMatches() {
      // The scan relies on sameAsAbove and sameAsLeft starting false, as clearSelection leaves
      // them, because it reads only the values it sets itself.
      boolean foundMatch = false;
      boolean foundHint = false;

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if (this.cellFlags[row][col][0] == 1) {
               // Within this scan, sameAsAbove means the cell directly above holds the same fruit,
               // and sameAsLeft means the cell directly to the left does. Both are set by earlier
               // cells of this same scan. sameAsAbove is set here only on a cell below another, so
               // row - 1 is in range.
               if (this.cells[row][col].sameAsAbove) {
                  if (row + 1 < 8) {
                     // A same-fruit cell below completes a vertical three (above, here, below).
                     // Passing sameAsAbove on to it lets a longer run keep extending one row at a
                     // time.
                     if (this.cellFlags[row + 1][col][0] == 1 && this.cells[row + 1][col].fruitType == this.cells[row][col].fruitType) {
                        this.cellFlags[row - 1][col][1] = 1;
                        this.cellFlags[row][col][1] = 1;
                        this.cellFlags[row + 1][col][1] = 1;
                        this.cells[row + 1][col].sameAsAbove = true;
                        foundMatch = true;
                     }
                  } else if (this.cellFlags[row - 1][col][1] == 1 && this.cellFlags[row - 2][col][0] == 1 && this.cells[row - 2][col].fruitType == this.cells[row][col].fruitType) {
                     this.cellFlags[row][col][1] = 1;
                     foundMatch = true;
                  }

                  // Hint search for the vertical pair (row - 1, row). An equal fruit beside or
                  // beyond the top end could be swapped into the end cell to make three. Each hint
                  // stores the cell to move and the cell it would replace.
                  if (!foundMatch && !foundHint) {
                     if (row - 2 >= 0 && this.cellFlags[row - 2][col][0] == 1 && !foundHint) {
                        if (row - 2 >= 0 && col - 1 >= 0 && this.cellFlags[row - 2][col - 1][0] == 1 && this.cells[row - 2][col - 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row - 2;
                           this.hintCol1 = col - 1;
                           this.hintRow2 = row - 2;
                           this.hintCol2 = col;
                           foundHint = true;
                        } else if (row - 3 >= 0 && this.cellFlags[row - 3][col][0] == 1 && this.cells[row - 3][col].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row - 3;
                           this.hintCol1 = col;
                           this.hintRow2 = row - 2;
                           this.hintCol2 = col;
                           foundHint = true;
                        } else if (row - 2 >= 0 && col + 1 < 8 && this.cellFlags[row - 2][col + 1][0] == 1 && this.cells[row - 2][col + 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row - 2;
                           this.hintCol1 = col + 1;
                           this.hintRow2 = row - 2;
                           this.hintCol2 = col;
                           foundHint = true;
                        }
                     }

                     // The same three options past the lower end of the pair.
                     if (row + 1 < 8 && this.cellFlags[row + 1][col][0] == 1 && !foundHint) {
                        if (row + 1 < 8 && col - 1 >= 0 && this.cellFlags[row + 1][col - 1][0] == 1 && this.cells[row + 1][col - 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row + 1;
                           this.hintCol1 = col - 1;
                           this.hintRow2 = row + 1;
                           this.hintCol2 = col;
                           foundHint = true;
                        } else if (row + 2 < 8 && this.cellFlags[row + 2][col][0] == 1 && this.cells[row + 2][col].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row + 2;
                           this.hintCol1 = col;
                           this.hintRow2 = row + 1;
                           this.hintCol2 = col;
                           foundHint = true;
                        } else if (row + 1 < 8 && col + 1 < 8 && this.cellFlags[row + 1][col + 1][0] == 1 && this.cells[row + 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row + 1;
                           this.hintCol1 = col + 1;
                           this.hintRow2 = row + 1;
                           this.hintCol2 = col;
                           foundHint = true;
                        }
                     }
                  }
               }

               // The same checks as above, turned sideways. sameAsLeft is set here only on a cell
               // right of another, so col - 1 is in range.
               if (this.cells[row][col].sameAsLeft) {
                  if (col + 1 < 8) {
                     if (this.cellFlags[row][col + 1][0] == 1 && this.cells[row][col + 1].fruitType == this.cells[row][col].fruitType) {
                        this.cellFlags[row][col - 1][1] = 1;
                        this.cellFlags[row][col][1] = 1;
                        this.cellFlags[row][col + 1][1] = 1;
                        this.cells[row][col + 1].sameAsLeft = true;
                        foundMatch = true;
                     }
                  } else if (this.cellFlags[row][col - 1][1] == 1 && this.cellFlags[row][col - 2][0] == 1 && this.cells[row][col - 2].fruitType == this.cells[row][col].fruitType) {
                     this.cellFlags[row][col][1] = 1;
                     foundMatch = true;
                  }

                  // Hint search for the horizontal pair (col - 1, col), with the same cases as the
                  // vertical one, beside and beyond both ends.
                  if (!foundMatch && !foundHint) {
                     if (col - 2 >= 0 && this.cellFlags[row][col - 2][0] == 1 && !foundHint) {
                        if (row - 1 >= 0 && col - 2 >= 0 && this.cellFlags[row - 1][col - 2][0] == 1 && this.cells[row - 1][col - 2].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row - 1;
                           this.hintCol1 = col - 2;
                           this.hintRow2 = row;
                           this.hintCol2 = col - 2;
                           foundHint = true;
                        } else if (col - 3 >= 0 && this.cellFlags[row][col - 3][0] == 1 && this.cells[row][col - 3].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row;
                           this.hintCol1 = col - 3;
                           this.hintRow2 = row;
                           this.hintCol2 = col - 2;
                           foundHint = true;
                        } else if (row + 1 < 8 && col - 2 >= 0 && this.cellFlags[row + 1][col - 2][0] == 1 && this.cells[row + 1][col - 2].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row + 1;
                           this.hintCol1 = col - 2;
                           this.hintRow2 = row;
                           this.hintCol2 = col - 2;
                           foundHint = true;
                        }
                     }

                     if (col + 1 < 8 && this.cellFlags[row][col + 1][0] == 1 && !foundHint) {
                        if (row - 1 >= 0 && col + 1 < 8 && this.cellFlags[row - 1][col + 1][0] == 1 && this.cells[row - 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row - 1;
                           this.hintCol1 = col + 1;
                           this.hintRow2 = row;
                           this.hintCol2 = col + 1;
                           foundHint = true;
                        } else if (col + 2 < 8 && this.cellFlags[row][col + 2][0] == 1 && this.cells[row][col + 2].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row;
                           this.hintCol1 = col + 2;
                           this.hintRow2 = row;
                           this.hintCol2 = col + 1;
                           foundHint = true;
                        } else if (row + 1 < 8 && col + 1 < 8 && this.cellFlags[row + 1][col + 1][0] == 1 && this.cells[row + 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                           this.hintRow1 = row + 1;
                           this.hintCol1 = col + 1;
                           this.hintRow2 = row;
                           this.hintCol2 = col + 1;
                           foundHint = true;
                        }
                     }
                  }
               }

               // Records same-fruit neighbours for the cells still to be scanned: the cell below
               // gets sameAsAbove and the cell to the right gets sameAsLeft. When both flags are
               // already set, the blocks above have already passed them on wherever the neighbour
               // has the same fruit.
               if (!this.cells[row][col].sameAsAbove && this.cells[row][col].sameAsLeft) {
                  if (row + 1 < 8 && this.cellFlags[row + 1][col][0] == 1 && this.cells[row + 1][col].fruitType == this.cells[row][col].fruitType) {
                     this.cells[row + 1][col].sameAsAbove = true;
                  }
               } else if (this.cells[row][col].sameAsAbove && !this.cells[row][col].sameAsLeft) {
                  if (col + 1 < 8 && this.cellFlags[row][col + 1][0] == 1 && this.cells[row][col + 1].fruitType == this.cells[row][col].fruitType) {
                     this.cells[row][col + 1].sameAsLeft = true;
                  }
               } else if (!this.cells[row][col].sameAsAbove && !this.cells[row][col].sameAsLeft) {
                  if (row + 1 < 8 && this.cellFlags[row + 1][col][0] == 1 && this.cells[row + 1][col].fruitType == this.cells[row][col].fruitType) {
                     this.cells[row + 1][col].sameAsAbove = true;
                  }

                  if (col + 1 < 8 && this.cellFlags[row][col + 1][0] == 1 && this.cells[row][col + 1].fruitType == this.cells[row][col].fruitType) {
                     this.cells[row][col + 1].sameAsLeft = true;
                  }
               }

               // Split patterns: two equal fruit sit on either side of a neighbour, so swapping
               // this cell into the neighbour's place completes the neighbour's line. For example,
               // equal fruit at (row - 1, col - 1) and (row + 1, col - 1) make a vertical three in
               // column col - 1.
               if (!foundMatch && !foundHint) {
                  if (!foundHint && col - 1 >= 0 && this.cellFlags[row][col - 1][0] == 1 && row - 1 >= 0 && col - 1 >= 0 && this.cellFlags[row - 1][col - 1][0] == 1 && this.cells[row - 1][col - 1].fruitType == this.cells[row][col].fruitType && row + 1 < 8 && col - 1 >= 0 && this.cellFlags[row + 1][col - 1][0] == 1 && this.cells[row + 1][col - 1].fruitType == this.cells[row][col].fruitType) {
                     this.hintRow1 = row;
                     this.hintCol1 = col - 1;
                     this.hintRow2 = row;
                     this.hintCol2 = col;
                     foundHint = true;
                  }

                  if (!foundHint && row + 1 < 8 && this.cellFlags[row + 1][col][0] == 1 && row + 1 < 8 && col - 1 >= 0 && this.cellFlags[row + 1][col - 1][0] == 1 && this.cells[row + 1][col - 1].fruitType == this.cells[row][col].fruitType && row + 1 < 8 && col + 1 < 8 && this.cellFlags[row + 1][col + 1][0] == 1 && this.cells[row + 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                     this.hintRow1 = row + 1;
                     this.hintCol1 = col;
                     this.hintRow2 = row;
                     this.hintCol2 = col;
                     foundHint = true;
                  }

                  if (!foundHint && col + 1 < 8 && this.cellFlags[row][col + 1][0] == 1 && row - 1 >= 0 && col + 1 < 8 && this.cellFlags[row - 1][col + 1][0] == 1 && this.cells[row - 1][col + 1].fruitType == this.cells[row][col].fruitType && row + 1 < 8 && col + 1 < 8 && this.cellFlags[row + 1][col + 1][0] == 1 && this.cells[row + 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                     this.hintRow1 = row;
                     this.hintCol1 = col + 1;
                     this.hintRow2 = row;
                     this.hintCol2 = col;
                     foundHint = true;
                  }

                  if (!foundHint && row - 1 >= 0 && this.cellFlags[row - 1][col][0] == 1 && row - 1 >= 0 && col - 1 >= 0 && this.cellFlags[row - 1][col - 1][0] == 1 && this.cells[row - 1][col - 1].fruitType == this.cells[row][col].fruitType && row - 1 >= 0 && col + 1 < 8 && this.cellFlags[row - 1][col + 1][0] == 1 && this.cells[row - 1][col + 1].fruitType == this.cells[row][col].fruitType) {
                     this.hintRow1 = row - 1;
                     this.hintCol1 = col;
                     this.hintRow2 = row;
                     this.hintCol2 = col;
                     foundHint = true;
                  }
               }
            }
         }
      }

      // Any match wins over the other outcomes. Phase 3 blinks the marked cells before dropTiles
      // removes them.
      if (foundMatch) {
         this.gamePhase = 3;
         this.needsRedraw = true;
      } else if (this.swapPending) {
         for(int col = 0; col < 8; ++col) {
            for(int row = 0; row < 8; ++row) {
               if (this.cellFlags[row][col][0] == 1) {
                  this.cellFlags[row][col][1] = 0;
                  this.cellFlags[row][col][2] = 0;
                  this.cells[row][col].sameAsLeft = false;
                  this.cells[row][col].sameAsAbove = false;
                  this.cells[row][col].picked = 0;
                  this.cells[row][col].underCursor = 0;
               }
            }
         }

         this.swapPending = false;
         this.gamePhase = 9;
         this.needsRedraw = true;
         this.playSound(2, 2);
      } else if (foundHint) {
         this.gamePhase = 7;
      } else {
         this.clearSelection();
         this.gamePhase = 10;
         this.spawnTiles();
         ++this.movesCounter;
         if (this.movesCounter == 5) {
            this.movesCounter = 0;
            ++this.level;
            // Passing level 99 ends the game with phase 13, unless spawnTiles has just set phase
            // 12.
            if (this.level > 99 && this.gamePhase != 12) {
               this.gamePhase = 13;
            }

            // The score is capped at 99999 to fit the five-digit display.
            if (this.level < 100) {
               this.addLevelScore();
               if (this.score > 99999) {
                  this.score = 99999;
               }

               this.timerMax -= 5;
            }
         }

         this.needsRedraw = true;
         // The drop sound plays only if the game did not end here.
         if (this.gamePhase == 10) {
            this.playSound(2, 1);
         }
      }

      // Every outcome restarts tick for the next phase.
      this.tick = 0;
   }

   /**
    * Adds a bonus by level band: 50 for levels 2 to 4, then 50 more for each band of five from 5
    * to 9 upward, up to 1000 for 95 to 99. Level 12, for example, earns 150. Level 1 and levels
    * 100 and above add nothing.
    */
   void addLevelScore() {
      if (this.level >= 2 && this.level < 5) {
         this.score += 50;
      } else if (this.level >= 5 && this.level < 10) {
         this.score += 100;
      } else if (this.level >= 10 && this.level < 15) {
         this.score += 150;
      } else if (this.level >= 15 && this.level < 20) {
         this.score += 200;
      } else if (this.level >= 20 && this.level < 25) {
         this.score += 250;
      } else if (this.level >= 25 && this.level < 30) {
         this.score += 300;
      } else if (this.level >= 30 && this.level < 35) {
         this.score += 350;
      } else if (this.level >= 35 && this.level < 40) {
         this.score += 400;
      } else if (this.level >= 40 && this.level < 45) {
         this.score += 450;
      } else if (this.level >= 45 && this.level < 50) {
         this.score += 500;
      } else if (this.level >= 50 && this.level < 55) {
         this.score += 550;
      } else if (this.level >= 55 && this.level < 60) {
         this.score += 600;
      } else if (this.level >= 60 && this.level < 65) {
         this.score += 650;
      } else if (this.level >= 65 && this.level < 70) {
         this.score += 700;
      } else if (this.level >= 70 && this.level < 75) {
         this.score += 750;
      } else if (this.level >= 75 && this.level < 80) {
         this.score += 800;
      } else if (this.level >= 80 && this.level < 85) {
         this.score += 850;
      } else if (this.level >= 85 && this.level < 90) {
         this.score += 900;
      } else if (this.level >= 90 && this.level < 95) {
         this.score += 950;
      } else if (this.level >= 95 && this.level < 100) {
         this.score += 1000;
      }

   }

   /**
    * For each column, places one new random fruit in the lowest empty row, starting at posY -30 so
    * that phase 10 drops it to its target. If column 7 has no empty row when reached, it starts
    * game-over phase 12 with countdown 7 and returns.
    */
   void spawnTiles() {
      columns:
      for(int col = 0; col < 8; ++col) {
         for(int row = 7; row >= 0; --row) {
            if (this.cellFlags[row][col][0] == 0) {
               this.cellFlags[row][col][0] = 1;
               this.cellFlags[row][col][1] = 0;
               this.cellFlags[row][col][2] = 0;
               FruitCell cell = new FruitCell();
               this.cells[row][col] = cell;
               this.cells[row][col].targetX = (short)(this.boardOriginX + col * this.cellSize);
               this.cells[row][col].targetY = (short)(this.boardOriginY + row * this.cellSize);
               this.cells[row][col].posY = -30;
               this.cells[row][col].posX = this.cells[row][col].targetX;
               // randomInt(6) gives fruit types 0 to 5.
               this.cells[row][col].fruitType = (byte)this.randomInt(6);
               continue columns;
            }

            if (row == 0 && col == 7) {
               this.gamePhase = 12;
               this.countdown = 7;
               return;
            }
         }
      }

   }

   /**
    * The remainder of nextInt() % limit is smaller than limit in size, so Math.abs yields 0 to
    * limit - 1 and never sees Integer.MIN_VALUE.
    */
   public int randomInt(int limit) {
      return Math.abs(this.random.nextInt() % limit);
   }

   /**
    * Resets the play state for a new game. It empties the board, fills rows 5 to 7 with random
    * fruit already at rest, frees every pop-up and starts the music. Phase 1 waits three frames
    * before the first match scan.
    */
   void startGame() {
      this.gamePhase = 1;
      this.tick = 0;
      this.cascadeTimer = 0;
      // -1 shows a full time bar; updateState counts it up from there in phase 8.
      this.timer = -1;
      this.level = 1;
      this.movesCounter = 0;
      this.removedCount = 0;
      this.score = 0;
      this.needsRedraw = true;
      this.swapPending = false;
      this.paused = false;
      this.swapCol = -1;
      this.swapRow = -1;
      this.selectedCol = -1;
      this.selectedRow = -1;
      // The starting time allowance in frames, which each new level shortens.
      this.timerMax = 595;
      this.moveMade = false;

      int row;
      int col;
      for(row = 0; row < 8; ++row) {
         for(col = 0; col < 8; ++col) {
            this.cellFlags[row][col][0] = 0;
            this.cellFlags[row][col][1] = 0;
            this.cellFlags[row][col][2] = 0;
         }
      }

      for(row = 7; row >= 5; --row) {
         for(col = 0; col < 8; ++col) {
            FruitCell cell = new FruitCell();
            this.cells[row][col] = cell;
            this.cells[row][col].targetX = (short)(this.boardOriginX + col * this.cellSize);
            this.cells[row][col].targetY = (short)(this.boardOriginY + row * this.cellSize);
            this.cells[row][col].posY = this.cells[row][col].targetY;
            this.cells[row][col].posX = this.cells[row][col].targetX;
            this.cells[row][col].fruitType = (byte)this.randomInt(6);
            this.cellFlags[row][col][0] = 1;
         }
      }

      // row is reused here as the pop-up slot index.
      for(row = 0; row < this.popups.length; ++row) {
         this.popups[row][0] = -1;
         this.popups[row][10] = 0;
      }

      this.playSound(1, 0);
      this.popupTimer = -1;
      this.popupValue = 0;
      this.multiplier = 0;
   }

   /**
    * Renders the board for the current phase. For phases 5, 9 and 10 it also moves cells and
    * switches the phase when their animation ends, so those phases advance only while renderScene
    * runs.
    */
   void drawBoard(Graphics g) {
      switch(this.gamePhase) {
      // Phase 1: every cell is drawn at rest.
      case 1:
         this.needsRedraw = false;

         for(int col = 0; col < 8; ++col) {
            for(int row = 7; row >= 0; --row) {
               if (this.cellFlags[row][col][0] != 1) {
                  break;
               }

               this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
            }
         }
         break;
      // Removal effect for marked cells. They blink on even ticks up to 6, switch to drawHighlight
      // on ticks 7 to 10, and on tick 9 each spawns a pop-up worth 10 + 10 * multiplier.
      // updateState leaves phase 3 after tick 11.
      case 3:
         if (this.tick == 11) {
            this.needsRedraw = false;
         }

         for(int row = 0; row < 8; ++row) {
            for(int col = 0; col < 8; ++col) {
               if (this.cellFlags[row][col][0] == 1) {
                  if (this.cellFlags[row][col][1] == 0) {
                     this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                  } else if (this.tick <= 6) {
                     if (this.tick % 2 == 0) {
                        this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                     }
                  } else if (this.tick < 9) {
                     this.drawHighlight(g, this.cells[row][col].targetX, this.cells[row][col].targetY, 0);
                  } else if (this.tick < 11) {
                     if (this.tick == 9) {
                        this.spawnPopup(this.cells[row][col].targetX, 0, this.cells[row][col].targetY, 10 + 10 * this.multiplier, 1);
                     }

                     this.drawHighlight(g, this.cells[row][col].targetX, this.cells[row][col].targetY, 1);
                  }
               }
            }
         }
         break;
      // Cells with the falling flag move down 15 units per frame and snap to targetY. A 100-unit
      // fall is drawn over 7 moving frames. Once nothing moves, the phase becomes 6.
      case 5: {
         boolean needsMore = false;

         for(int col = 0; col < 8; ++col) {
            for(int row = 7; row >= 0; --row) {
               if (this.cellFlags[row][col][0] != 1) {
                  break;
               }

               if (this.cellFlags[row][col][1] == 0 && this.cellFlags[row][col][2] == 0) {
                  this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
               } else if (this.cellFlags[row][col][1] == 0 && this.cellFlags[row][col][2] == 1) {
                  if (this.cells[row][col].posY < this.cells[row][col].targetY) {
                     this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].posY, this.cells[row][col].fruitType);
                     this.cells[row][col].posY += 15;
                     needsMore = true;
                  } else {
                     this.cellFlags[row][col][2] = 0;
                     this.cells[row][col].posY = this.cells[row][col].targetY;
                     this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                  }
               }
            }
         }

         if (!needsMore) {
            this.gamePhase = 6;
            this.needsRedraw = false;
         }
         break;
      }
      // Player turn: the cursor cell spins under arrow 0 and a picked cell under arrow 1. The hint
      // cells are drawn until tick 100 and then blink on even ticks. updateState clears the hint
      // at tick 130 before drawing, so from then on they are drawn like any other cell.
      case 8:
         for(int row = 0; row < 8; ++row) {
            for(int col = 0; col < 8; ++col) {
               if (this.cellFlags[row][col][0] == 1) {
                  if (row == this.hintRow1 && col == this.hintCol1 || row == this.hintRow2 && col == this.hintCol2) {
                     if (this.tick < 100) {
                        if (this.cells[row][col].underCursor != 1 && this.cells[row][col].picked != 1) {
                           this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                        } else {
                           this.renderFruitAt(this.cells[row][col].fruitType, this.cells[row][col].targetX, this.cells[row][col].targetY, this.spinAngle);
                        }
                     }

                     if (this.tick >= 100 && this.tick <= 130 && this.tick % 2 == 0) {
                        if (this.cells[row][col].underCursor != 1 && this.cells[row][col].picked != 1) {
                           this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                        } else {
                           this.renderFruitAt(this.cells[row][col].fruitType, this.cells[row][col].targetX, this.cells[row][col].targetY, this.spinAngle);
                        }
                     }
                  } else if (this.cells[row][col].underCursor != 1 && this.cells[row][col].picked != 1) {
                     this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
                  } else {
                     this.renderFruitAt(this.cells[row][col].fruitType, this.cells[row][col].targetX, this.cells[row][col].targetY, this.spinAngle);
                  }

                  if (this.cells[row][col].underCursor == 1 && this.cells[row][col].picked != 1) {
                     this.renderArrow(this.cells[row][col].targetX, this.cells[row][col].targetY, 0);
                  }

                  if (this.cells[row][col].picked == 1) {
                     this.renderArrow(this.cells[row][col].targetX, this.cells[row][col].targetY, 1);
                  }
               }
            }
         }
         break;
      case 9:
         this.animateSwap(g);
         break;
      // New fruit fall 120 units per frame from -30. A row-7 fruit with targetY 709 is drawn at
      // -30, 90 and so on up to 690 over 7 frames, then snaps.
      case 10: {
         boolean needsMore = false;

         for(int col = 0; col < 8; ++col) {
            for(int row = 7; row >= 0; --row) {
               if (this.cellFlags[row][col][0] != 1) {
                  break;
               }

               if (this.cells[row][col].posY < this.cells[row][col].targetY) {
                  this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].posY, this.cells[row][col].fruitType);
                  this.cells[row][col].posY += 120;
                  needsMore = true;
               } else {
                  this.cells[row][col].posY = this.cells[row][col].targetY;
                  this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
               }
            }
         }

         if (!needsMore) {
            this.gamePhase = 6;
            this.needsRedraw = false;
         }
         break;
      }
      // Phase 11: the board is drawn at rest while updateState packs the rows.
      case 11:
         for(int col = 0; col < 8; ++col) {
            for(int row = 7; row >= 0; --row) {
               if (this.cellFlags[row][col][0] != 1) {
                  break;
               }

               this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
            }
         }
      }

   }

   /**
    * Draws the title, the bottom bar, the game-over message with its exit, the score, the level,
    * the time bar and the points flash. It runs once per rendered frame, so the game-over waits
    * here are counted in frames.
    */
   void drawHud(Graphics g) {
      g.drawImage(this.titleImage, (this.screenWidth - this.titleImage.getWidth()) / 2, 0, 0);
      g.drawImage(this.bottomBar, 0, this.screenHeight - this.bottomBar.getHeight(), 0);
      switch(this.gamePhase) {
      case 12:
         // countdown drops by one per frame from 7, so the message shows for 28 frames (7 down to
         // -20). After that a new high score is saved and the menu returns.
         if (this.countdown < -20) {
            if (this.score > this.highScore) {
               this.highScore = this.score;

               try {
                  this.saveScores();
               } catch (Exception e) {
               }
            }

            this.stopMusic();
            this.state = STATE_MENU;
         } else {
            this.drawIcon(g, (this.screenWidth - 88) / 2, (this.screenHeight - this.labels3.getHeight()) / 2 - 15, 18);
         }

         --this.countdown;
         break;
      case 13:
         // Waits until tick passes 20. resolveMatches reset tick when it chose phase 13, and run
         // keeps counting it.
         if (this.tick > 20) {
            if (this.score > this.highScore) {
               this.highScore = this.score;

               try {
                  this.saveScores();
               } catch (Exception e) {
               }
            }

            this.stopMusic();
            this.state = STATE_MENU;
         } else {
            this.drawIcon(g, (this.screenWidth - 82) / 2, (this.screenHeight - this.labels3.getHeight()) / 2 - 15, 17);
         }
      }

      // Moves the whole HUD 12 pixels up from its base coordinates.
      int hudOffset = -12;
      // The score in five digits, with the last digit at x 166.
      this.drawNumber(g, 166, 197 + hudOffset, this.score, 5, 1);
      this.drawNumber(g, 150, 185 + hudOffset, this.level, 3, 1);
      // The bar is 47 - 47 * timer / timerMax pixels wide: full at timer -1 or 0. With timerMax
      // 595 and timer 297 it is 47 - 23 = 24.
      this.drawImageRegion(g, 119, 168 + hudOffset, this.timeBarImage, 0, 0, 47 - 47 * this.timer / this.timerMax, 7);
      // popupTimer runs from 11 down to 0. While it is at least 6 the three money icons cycle
      // every two frames, and the light icon blinks on even values.
      if (this.popupTimer >= 0) {
         if (this.popupTimer >= 6 && this.popupTimer / 2 % 3 == 0) {
            this.drawIcon(g, 38, 154 + hudOffset, 2);
         }

         if (this.popupTimer >= 6 && this.popupTimer / 2 % 3 == 1) {
            this.drawIcon(g, 41, 159 + hudOffset, 1);
         }

         if (this.popupTimer >= 6 && this.popupTimer / 2 % 3 == 2) {
            this.drawIcon(g, 45, 164 + hudOffset, 0);
         }

         if (this.popupTimer % 2 == 0) {
            g.drawImage(this.lightIcon, 55, 196 + hudOffset, 0);
         }

         this.drawNumber(g, 58, 170 + hudOffset, this.popupValue, 3, 2);
         --this.popupTimer;
      }

   }

   /**
    * Draws value with a fixed count of digits, least significant first, moving left from x and
    * padding with zeros. Value 123 with 5 digits in style 1 at x 166 puts 3, 2, 1, 0 and 0 at x
    * 166, 158, 150, 142 and 134. Higher digits are dropped, and any style other than 1 to 3 draws
    * nothing.
    */
   void drawNumber(Graphics g, int x, int y, int value, int digits, int style) {
      for(int i = 0; i < digits; ++i) {
         if (style == 1) {
            this.drawImageRegion(g, x - 8 * i, y, this.digits1, value % 10 * 8, 0, 8, 9);
         } else if (style == 2) {
            this.drawImageRegion(g, x - 13 * i, y, this.digits2, value % 10 * 13, 0, 13, 13);
         } else if (style == 3) {
            this.drawImageRegion(g, x - 7 * i, y, this.digits3, value % 10 * 6, 0, 6, 9);
         }

         value /= 10;
      }

   }

   void drawHighlight(Graphics g, int col, int row, int frame) {
   }

   /**
    * Phase 9: moves the cursor cell and the picked cell toward each other's places while drawing
    * the rest. When they stop it exchanges the two fruit types and snaps both cells back, so the
    * cell objects never change place. A player swap then goes to phase 2 to look for matches, and
    * a swap back goes to phase 8.
    */
   void animateSwap(Graphics g) {
      byte animating = 0;

      for(int col = 0; col < 8; ++col) {
         for(int row = 7; row >= 0; --row) {
            if (this.cellFlags[row][col][0] != 1) {
               break;
            }

            if (row == this.swapRow && col == this.swapCol) {
               // animating keeps the result of the last of the two calls. Both cells cover the
               // same distance at 5 units per frame, so they stop on the same frame.
               animating = this.animateCellSwap(g, this.swapRow, this.swapCol, this.selectedRow, this.selectedCol);
            } else if (row == this.selectedRow && col == this.selectedCol) {
               animating = this.animateCellSwap(g, this.selectedRow, this.selectedCol, this.swapRow, this.swapCol);
            } else {
               this.renderFruit(g, this.cells[row][col].targetX, this.cells[row][col].targetY, this.cells[row][col].fruitType);
            }
         }
      }

      if (animating == 0) {
         byte tmpType = this.cells[this.selectedRow][this.selectedCol].fruitType;
         this.cells[this.selectedRow][this.selectedCol].fruitType = this.cells[this.swapRow][this.swapCol].fruitType;
         this.cells[this.swapRow][this.swapCol].fruitType = tmpType;
         // Only the axis that moved is reset, found by checking whether posX left targetX.
         if (this.cells[this.selectedRow][this.selectedCol].posX != this.cells[this.selectedRow][this.selectedCol].targetX) {
            this.cells[this.selectedRow][this.selectedCol].posX = this.cells[this.selectedRow][this.selectedCol].targetX;
            this.cells[this.swapRow][this.swapCol].posX = this.cells[this.swapRow][this.swapCol].targetX;
         } else {
            this.cells[this.selectedRow][this.selectedCol].posY = this.cells[this.selectedRow][this.selectedCol].targetY;
            this.cells[this.swapRow][this.swapCol].posY = this.cells[this.swapRow][this.swapCol].targetY;
         }

         // Exchanging the coordinate pairs lets a swap back animate the same two cells, and
         // afterwards the cursor is back on the cell it started on.
         byte tmpRow = this.selectedRow;
         byte tmpCol = this.selectedCol;
         this.selectedRow = this.swapRow;
         this.selectedCol = this.swapCol;
         this.swapRow = tmpRow;
         this.swapCol = tmpCol;
         // swapPending still true means this was the player's swap; resolveMatches clears it
         // before a swap back.
         if (this.swapPending) {
            this.gamePhase = 2;
            this.needsRedraw = false;
         } else {
            this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
            this.gamePhase = 8;
            this.needsRedraw = true;
         }
      }

   }

   /**
    * Moves the source cell 5 units per frame toward the destination cell's target along their
    * shared row or column, on the swapOffsets arc. The arc rises when the cell moves toward higher
    * x or depth and dips below the board when it moves back. Returns 1 while the cell moves and 0
    * once it has snapped onto the destination.
    */
   byte animateCellSwap(Graphics g, byte srcRow, byte srcCol, byte dstRow, byte dstCol) {
      boolean moving = false;
      if (srcRow == dstRow && srcCol < dstCol) {
         if (this.cells[srcRow][srcCol].posX < this.cells[dstRow][dstCol].targetX) {
            // The arc index comes from the distance left: entry 19 at 100 units and entry 9 at 50.
            this.renderFruitRotated(this.cells[srcRow][srcCol].posX, this.cells[srcRow][srcCol].targetY, this.swapOffsets[(this.cells[dstRow][dstCol].targetX - this.cells[srcRow][srcCol].posX) / 5 - 1], this.cells[srcRow][srcCol].fruitType, this.spinAngle);
            this.cells[srcRow][srcCol].posX += 5;
            moving = true;
         } else {
            this.cells[srcRow][srcCol].posX = this.cells[dstRow][dstCol].targetX;
            this.renderFruit(g, this.cells[srcRow][srcCol].posX, this.cells[srcRow][srcCol].targetY, this.cells[srcRow][srcCol].fruitType);
         }
      } else if (srcRow == dstRow && srcCol > dstCol) {
         if (this.cells[srcRow][srcCol].posX > this.cells[dstRow][dstCol].targetX) {
            this.renderFruitRotated(this.cells[srcRow][srcCol].posX, this.cells[srcRow][srcCol].targetY, -this.swapOffsets[(this.cells[srcRow][srcCol].posX - this.cells[dstRow][dstCol].targetX) / 5 - 1], this.cells[srcRow][srcCol].fruitType, this.spinAngle);
            this.cells[srcRow][srcCol].posX -= 5;
            moving = true;
         } else {
            this.cells[srcRow][srcCol].posX = this.cells[dstRow][dstCol].targetX;
            this.renderFruit(g, this.cells[srcRow][srcCol].posX, this.cells[srcRow][srcCol].targetY, this.cells[srcRow][srcCol].fruitType);
         }
      } else if (srcCol == dstCol && srcRow < dstRow) {
         if (this.cells[srcRow][srcCol].posY < this.cells[dstRow][dstCol].targetY) {
            this.renderFruitRotated(this.cells[srcRow][srcCol].targetX, this.cells[srcRow][srcCol].posY, this.swapOffsets[(this.cells[dstRow][dstCol].targetY - this.cells[srcRow][srcCol].posY) / 5 - 1], this.cells[srcRow][srcCol].fruitType, this.spinAngle);
            this.cells[srcRow][srcCol].posY += 5;
            moving = true;
         } else {
            this.cells[srcRow][srcCol].posY = this.cells[dstRow][dstCol].targetY;
            this.renderFruit(g, this.cells[srcRow][srcCol].targetX, this.cells[srcRow][srcCol].posY, this.cells[srcRow][srcCol].fruitType);
         }
      } else if (srcCol == dstCol && srcRow > dstRow) {
         if (this.cells[srcRow][srcCol].posY > this.cells[dstRow][dstCol].targetY) {
            this.renderFruitRotated(this.cells[srcRow][srcCol].targetX, this.cells[srcRow][srcCol].posY, -this.swapOffsets[(this.cells[srcRow][srcCol].posY - this.cells[dstRow][dstCol].targetY) / 5 - 1], this.cells[srcRow][srcCol].fruitType, this.spinAngle);
            this.cells[srcRow][srcCol].posY -= 5;
            moving = true;
         } else {
            this.cells[srcRow][srcCol].posY = this.cells[dstRow][dstCol].targetY;
            this.renderFruit(g, this.cells[srcRow][srcCol].targetX, this.cells[srcRow][srcCol].posY, this.cells[srcRow][srcCol].fruitType);
         }
      }

      return (byte)(moving ? 1 : 0);
   }

   /**
    * Clears the removal, falling, neighbour, pick and cursor flags of every occupied cell and
    * drops any pending swap. The cursor goes to the first occupied cell scanning column 0 from row
    * 0 down. It also restarts tick.
    */
   void clearSelection() {
      boolean firstCellSet = false;

      for(int col = 0; col < 8; ++col) {
         for(int row = 0; row < 8; ++row) {
            if (this.cellFlags[row][col][0] == 1) {
               this.cellFlags[row][col][1] = 0;
               this.cellFlags[row][col][2] = 0;
               this.cells[row][col].sameAsLeft = false;
               this.cells[row][col].sameAsAbove = false;
               this.cells[row][col].picked = 0;
               this.cells[row][col].underCursor = 0;
               // Only the first occupied cell found gets the cursor.
               if (!firstCellSet) {
                  firstCellSet = true;
                  this.selectedRow = (byte)row;
                  this.selectedCol = (byte)col;
                  this.cells[row][col].underCursor = 1;
               }
            }
         }
      }

      this.swapCol = -1;
      this.swapRow = -1;
      this.swapPending = false;
      this.tick = 0;
   }

   /**
    * Phase 4 removes the marked cells and sets up the fall of the cells above, scanning each
    * column from the bottom. A removed cell hands its targetY to the cell above it. A falling cell
    * hands its target minus one cell upward and moves in the arrays at once, while posY keeps the
    * old height for phase 5 to animate. For example, marked rows 6 and 5 under a fruit in row 4
    * give that fruit target row 6, with targetY 609.
    */
   void dropTiles() {
      boolean moved = false;

      for(int col = 0; col < 8; ++col) {
         for(int row = 7; row >= 0; --row) {
            if (this.cellFlags[row][col][0] != 1) {
               break;
            }

            if (this.cellFlags[row][col][1] == 1) {
               // moved is set only when the cell above is not itself being removed.
               if (row > 0 && this.cellFlags[row - 1][col][0] == 1) {
                  if (this.cellFlags[row - 1][col][1] == 0) {
                     moved = true;
                  }

                  this.cells[row - 1][col].targetY = this.cells[row][col].targetY;
                  this.cellFlags[row - 1][col][2] = 1;
               }

               this.cells[row][col] = null;
               this.cellFlags[row][col][0] = 0;
               ++this.removedCount;
            } else if (this.cellFlags[row][col][2] == 1) {
               if (row > 0 && this.cellFlags[row - 1][col][0] == 1) {
                  this.cells[row - 1][col].targetY = (short)(this.cells[row][col].targetY - this.cellSize);
                  this.cellFlags[row - 1][col][2] = 1;
               }

               // The target row comes back from targetY: (609 - 9) / 100 = 6.
               int targetRow = (this.cells[row][col].targetY - this.boardOriginY) / this.cellSize;
               this.cells[targetRow][col] = this.cells[row][col];
               this.cellFlags[targetRow][col][0] = this.cellFlags[row][col][0];
               this.cellFlags[targetRow][col][1] = this.cellFlags[row][col][1];
               this.cellFlags[targetRow][col][2] = this.cellFlags[row][col][2];
               this.cells[row][col] = null;
               this.cellFlags[row][col][0] = 0;
            }
         }
      }

      // Phase 5 animates the fall. With nothing to animate, phase 6 goes straight on to packing.
      if (moved) {
         this.needsRedraw = true;
         this.gamePhase = 5;
         this.playSound(2, 1);
      } else {
         this.gamePhase = 6;
      }

      this.tick = 0;
      // Points are removedCount * (10 + 10 * multiplier), and the multiplier then grows, so
      // chained clears pay more: three fruit pay 30 on the first clear after a swap and 60 on the
      // next.
      if (this.removedCount > 0) {
         int points = this.removedCount * (10 + 10 * this.multiplier);
         this.score += points;
         if (this.score > 99999) {
            this.score = 99999;
         }

         this.popupValue = points;
         this.popupTimer = 11;
         this.removedCount = 0;
         // A clear takes 10 off timer, which refills the time bar, and never leaves it below 0; a
         // timer of -1 becomes 0.
         if (this.timer >= 0) {
            this.timer = (short)(this.timer - 10);
         }

         if (this.timer < 0) {
            this.timer = 0;
         }

         ++this.multiplier;
      }

   }

   /**
    * Runs one logic step for the phases that drawBoard does not animate. keyPressed is
    * synchronized on the same canvas, so a key is never handled in the middle of a step.
    */
   synchronized void updateState() {
      switch(this.gamePhase) {
      case 1:
         // A short settle of three frames before the first scan.
         if (this.tick >= 3) {
            this.gamePhase = 2;
         }
         break;
      case 2:
         this.resolveMatches();
         break;
      case 3:
         // The removal sound plays partway through the blink.
         if (this.tick == 7) {
            this.playSound(2, 3);
         }

         if (this.tick > 11) {
            this.gamePhase = 4;
         }
         break;
      case 4:
         this.dropTiles();
         break;
      // The drops have finished, so phase 11 packs the rows.
      case 6:
         this.clearSelection();
         this.gamePhase = 11;
         this.tick = 0;
         this.needsRedraw = true;
         break;
      // A hint was found: the selection resets and the player's turn begins.
      case 7:
         this.clearSelection();
         this.gamePhase = 8;
         this.tick = 0;
         this.needsRedraw = true;
         break;
      // Player turn. The hint expires after 130 frames, the time bar runs down, and an idle
      // penalty waits on cascadeTimer.
      case 8:
         if (this.tick >= 130) {
            this.hintRow1 = this.hintCol1 = this.hintRow2 = this.hintCol2 = -1;
         }

         ++this.timer;
         // Time is up: each column with room gets new fruit, and timer starts over at -1.
         if (this.timer >= this.timerMax) {
            this.clearSelection();
            this.gamePhase = 10;
            this.timer = -1;
            this.spawnTiles();
            this.needsRedraw = true;
            this.tick = 0;
            this.playSound(2, 1);
            return;
         }

         ++this.cascadeTimer;
         // After 50 + timerMax frames, if moveMade was set since the last check, the bottom row is
         // marked and removed through phase 3. Otherwise the count is held at its limit, so the
         // check repeats every frame.
         if (this.cascadeTimer >= 50 + this.timerMax) {
            if (this.moveMade) {
               this.moveMade = false;
               this.clearSelection();
               this.cascadeTimer = 0;

               for(int col = 0; col < 8; ++col) {
                  if (this.cellFlags[7][col][0] == 1) {
                     this.cellFlags[7][col][1] = 1;
                  }
               }

               this.gamePhase = 3;
               this.needsRedraw = true;
               this.tick = 0;
               return;
            }

            this.cascadeTimer = (short)(50 + this.timerMax);
         }
         break;
      // closeGaps runs on tick 1, and a fresh match scan starts on tick 3.
      case 11:
         if (this.tick == 1) {
            this.closeGaps();
         } else if (this.tick == 3) {
            this.clearSelection();
            this.gamePhase = 2;
            this.tick = 0;
            this.needsRedraw = true;
         }
      }

   }

   // shifts the cells of each row towards column 0, closing gaps
   void closeGaps() {
      boolean moved = false;

      for(int row = 0; row < 8; ++row) {
         // targetCol is the first slot not yet known to be filled and never passes col, so a cell
         // always moves left. Row [A, _, B, C] becomes [A, B, C, _]: B moves when col is 1 and C
         // when col is 2. Moved cells are rebuilt in place keeping only their fruit type, with no
         // animation.
         byte targetCol = 0;

         for(int col = 0; col < 7; ++col) {
            if (this.cellFlags[row][targetCol][0] == 1) {
               ++targetCol;
            } else if (this.cellFlags[row][col + 1][0] == 1) {
               this.cellFlags[row][targetCol][0] = this.cellFlags[row][col + 1][0];
               this.cellFlags[row][col + 1][0] = 0;
               this.cells[row][targetCol] = new FruitCell();
               this.cells[row][targetCol].fruitType = this.cells[row][col + 1].fruitType;
               this.cells[row][col + 1] = null;
               this.cells[row][targetCol].posX = this.cells[row][targetCol].targetX = (short)(this.boardOriginX + targetCol * this.cellSize);
               this.cells[row][targetCol].posY = this.cells[row][targetCol].targetY = (short)(this.boardOriginY + row * this.cellSize);
               ++targetCol;
               moved = true;
            }
         }
      }

      // The slide sound plays only if some cell actually moved.
      if (moved) {
         this.playSound(2, 4);
      }

   }

   public void commandAction(Command command, Displayable displayable) {
   }

   /**
    * Handles a key according to the state. In the menu, LEFT and RIGHT cycle cursorIndex through 0
    * to 4 with wrap, FIRE or OK opens the choice and resets cursorIndex, and BACK quits. In play,
    * handleAction takes over.
    */
   public synchronized void keyPressed(int keyCode) {
      int action = this.mapKey(keyCode);
      switch(this.state) {
      case STATE_MENU:
         if (action == LEFT) {
            this.arrowOffset = -4;
            --this.cursorIndex;
            if (this.cursorIndex < 0) {
               this.cursorIndex = 4;
            }
         }

         if (action == RIGHT) {
            this.arrowOffset = 4;
            ++this.cursorIndex;
            if (this.cursorIndex > 4) {
               this.cursorIndex = 0;
            }
         }

         // Play draws its first frame into the buffer before the state switch, so the frame is
         // ready when paint first copies the buffer.
         if (action == FIRE || keyCode == this.KEY_OK) {
            switch(this.cursorIndex) {
            case MENU_PLAY:
               this.startGame();
               this.renderScene(this.backGraphics);
               this.state = STATE_PLAY;
               break;
            case MENU_OPTIONS:
               this.state = STATE_OPTIONS;
               break;
            case MENU_HELP:
               this.state = STATE_HELP;
               // Help and About reuse the scroll menu as a text page with no highlight.
               this.menu.setCustomSpacing(1);
               this.menu.setItems(GameStrings.INSTRUCTIONS_TEXT);
               this.menu.setColors(COLOR_WHITE, COLOR_BLACK, COLOR_BLACK);
               this.menu.setHighlight(-1);
               this.menu.setCaptions(null, null);
               break;
            case MENU_ABOUT:
               this.state = STATE_ABOUT;
               this.menu.setCustomSpacing(1);
               this.menu.setItems(GameStrings.ABOUT_TEXT);
               this.menu.setColors(COLOR_WHITE, COLOR_BLACK, COLOR_BLACK);
               this.menu.setHighlight(-1);
               this.menu.setCaptions(null, null);
               break;
            case MENU_EXIT:
               // Clearing gameThread ends run's loop.
               this.gameThread = null;
               Main.quit();
            }

            this.cursorIndex = 0;
         }

         if (keyCode == this.KEY_BACK) {
            this.gameThread = null;
            Main.quit();
         }
         break;
      case STATE_PLAY:
         this.handleAction(action, keyCode);
         break;
      case STATE_OPTIONS:
         // OK flips the sound setting, which paint shows at once.
         if (keyCode == this.KEY_OK) {
            this.soundOn = this.soundOn == 0 ? (byte)1 : (byte)0;
         }

         // BACK saves the setting along with the high score. If saving throws, soundOn is flipped
         // once more.
         if (keyCode == this.KEY_BACK) {
            try {
               this.saveScores();
            } catch (Exception e) {
               this.soundOn = this.soundOn == 0 ? (byte)1 : (byte)0;
            }

            this.cursorIndex = 0;
            this.state = STATE_MENU;
         }
         break;
      case STATE_ABOUT:
         if (keyCode == this.KEY_BACK) {
            this.cursorIndex = 0;
            this.state = STATE_MENU;
         }
         break;
      case STATE_HELP:
         // UP and DOWN scroll the help text.
         if (action == UP) {
            this.menu.moveUp();
         }

         if (action == DOWN) {
            this.menu.moveDown();
         }

         if (keyCode == this.KEY_BACK) {
            this.cursorIndex = 0;
            this.state = STATE_MENU;
         }
      }

   }

   /**
    * Handles keys in the play state; all keys are ignored on the game-over screens. BACK saves a
    * new high score and returns to the menu. OK toggles pause, stopping the music or starting it
    * again from the beginning. Direction and FIRE keys act only in phase 8 while not paused.
    */
   void handleAction(int action, int key) {
      if (this.gamePhase != 12 && this.gamePhase != 13) {
         if (key == this.KEY_BACK) {
            if (this.score > this.highScore) {
               this.highScore = this.score;

               try {
                  this.saveScores();
               } catch (Exception e) {
               }
            }

            this.stopMusic();
            this.state = STATE_MENU;
            this.paused = false;
         } else if (key == this.KEY_OK) {
            if (this.paused) {
               this.paused = false;
               this.playSound(1, 0);
            } else {
               this.paused = true;
               this.stopMusic();
            }

         } else if (!this.paused) {
            byte newHighlight;
            switch(action) {
            case UP:
               if (this.gamePhase == 8) {
                  this.setMoveMade();

                  // UP moves the cursor to the nearest occupied cell above, or else wraps to the
                  // lowest occupied cell below. Every direction works this way, and the cursor
                  // stays put when its row or column has no other occupied cell.
                  for(newHighlight = (byte)(this.selectedRow - 1); newHighlight >= 0; --newHighlight) {
                     if (this.cellFlags[newHighlight][this.selectedCol][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedRow = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }

                  for(newHighlight = 7; newHighlight > this.selectedRow; --newHighlight) {
                     if (this.cellFlags[newHighlight][this.selectedCol][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedRow = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }
               }
               break;
            case LEFT:
               if (this.gamePhase == 8) {
                  this.setMoveMade();

                  for(newHighlight = (byte)(this.selectedCol - 1); newHighlight >= 0; --newHighlight) {
                     if (this.cellFlags[this.selectedRow][newHighlight][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedCol = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }

                  for(newHighlight = 7; newHighlight > this.selectedCol; --newHighlight) {
                     if (this.cellFlags[this.selectedRow][newHighlight][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedCol = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }
               }
               break;
            case RIGHT:
               if (this.gamePhase == 8) {
                  this.setMoveMade();

                  for(newHighlight = (byte)(this.selectedCol + 1); newHighlight < 8; ++newHighlight) {
                     if (this.cellFlags[this.selectedRow][newHighlight][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedCol = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }

                  for(newHighlight = 0; newHighlight < this.selectedCol; ++newHighlight) {
                     if (this.cellFlags[this.selectedRow][newHighlight][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedCol = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }
               }
               break;
            case DOWN:
               if (this.gamePhase == 8) {
                  this.setMoveMade();

                  for(newHighlight = (byte)(this.selectedRow + 1); newHighlight < 8; ++newHighlight) {
                     if (this.cellFlags[newHighlight][this.selectedCol][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedRow = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }

                  for(newHighlight = 0; newHighlight < this.selectedRow; ++newHighlight) {
                     if (this.cellFlags[newHighlight][this.selectedCol][0] == 1) {
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.selectedRow = newHighlight;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 1;
                        this.needsRedraw = true;
                        return;
                     }
                  }
               }
               break;
            // The first press picks the cursor cell. The second press unpicks it and, when the
            // cursor is an orthogonal neighbour of the pick, starts the swap animation with
            // swapPending set again and the chain multiplier reset. Pressing again on the picked
            // cell or on a cell further away only cancels the pick.
            case FIRE:
               if (this.gamePhase == 8) {
                  this.setMoveMade();
                  // Any FIRE press dismisses the hint.
                  this.hintRow1 = this.hintCol1 = this.hintRow2 = this.hintCol2 = -1;
                  if (!this.swapPending) {
                     this.swapPending = true;
                     this.swapRow = this.selectedRow;
                     this.swapCol = this.selectedCol;
                     this.cells[this.swapRow][this.swapCol].picked = 1;
                  } else {
                     this.swapPending = false;
                     this.cells[this.swapRow][this.swapCol].picked = 0;
                     // Adjacent means the same row and columns one apart, or the same column and
                     // rows one apart.
                     if (this.swapRow == this.selectedRow && Math.abs(this.swapCol - this.selectedCol) == 1 || this.swapCol == this.selectedCol && Math.abs(this.swapRow - this.selectedRow) == 1) {
                        this.multiplier = 0;
                        this.cells[this.selectedRow][this.selectedCol].underCursor = 0;
                        this.swapPending = true;
                        this.gamePhase = 9;
                        this.tick = 0;
                        this.playSound(2, 2);
                     }
                  }

                  this.needsRedraw = true;
               }
            }

         }
      }
   }

   /**
    * Maps the number pad onto game actions: 2, 8, 4, 6 and 5 become UP, DOWN, LEFT, RIGHT and
    * FIRE. The soft keys and the other digits come back as their own key codes, and any other key
    * goes through getGameAction. Canvas action codes are small while digit key codes run from 48
    * to 57, so the two sets do not collide.
    */
   public int mapKey(int keyCode) {
      if (keyCode == this.KEY_OK) {
         return this.KEY_OK;
      } else if (keyCode == this.KEY_BACK) {
         return this.KEY_BACK;
      } else if (keyCode == KEY_NUM2) {
         return UP;
      } else if (keyCode == KEY_NUM8) {
         return DOWN;
      } else if (keyCode == KEY_NUM4) {
         return LEFT;
      } else if (keyCode == KEY_NUM6) {
         return RIGHT;
      } else if (keyCode == KEY_NUM5) {
         return FIRE;
      } else if (keyCode == KEY_NUM1) {
         return KEY_NUM1;
      } else if (keyCode == KEY_NUM3) {
         return KEY_NUM3;
      } else if (keyCode == KEY_NUM7) {
         return KEY_NUM7;
      } else if (keyCode == KEY_NUM9) {
         return KEY_NUM9;
      } else {
         return keyCode == KEY_NUM0 ? KEY_NUM0 : this.getGameAction(keyCode);
      }
   }

   void setMoveMade() {
      this.moveMade = true;
   }

   /**
    * Reads the high score and the sound setting that saveScores stored. Without a store both stay
    * 0.
    */
   void loadScores() {
      try {
         // Passing false means a missing store throws and is ignored, which leaves the defaults in
         // place.
         RecordStore store = RecordStore.openRecordStore(SCORE_STORE, false);

         try {
            // Record 1 holds an int followed by a byte, in the order saveScores writes them.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.highScore = in.readInt();
            this.soundOn = in.readByte();
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Keeps the high score and the sound setting in record 1 of the score store, added the first
    * time and overwritten later.
    */
   void saveScores() throws IOException, RecordStoreException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(this.highScore);
      out.writeByte(this.soundOn);
      byte[] data = bytes.toByteArray();
      // Passing true creates the store on the first save.
      RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);

      try {
         // The first record added to a new store gets ID 1, and later saves overwrite that record.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } finally {
         store.closeRecordStore();
      }

   }

   /**
    * Does nothing unless soundOn is 1. Type 1 closes the music player and plays soundFiles[index]
    * as MIDI in a new one. Type 2 closes the previous effect player and plays soundFiles[index] as
    * AMR, so only one effect plays at a time. Playback errors are printed and otherwise ignored.
    */
   void playSound(int type, int index) {
      if (this.soundOn == 1) {
         try {
            if (type == 1) {
               if (this.musicPlayer != null) {
                  this.musicPlayer.close();
               }

               this.musicPlayer = null;
               // The sound resource is read from the root of the application archive.
               this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + this.soundFiles[index]), "audio/midi");
               this.musicPlayer.realize();
               this.musicPlayer.prefetch();
               this.musicPlayer.start();
            } else if (type == 2) {
               if (this.sfxPlayer != null) {
                  this.sfxPlayer.close();
               }

               this.sfxPlayer = null;
               this.sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + this.soundFiles[index]), "audio/amr");
               this.sfxPlayer.realize();
               this.sfxPlayer.prefetch();
               this.sfxPlayer.start();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Closes and drops both players, but only when soundOn is 1. Errors while closing are ignored.
    */
   void stopMusic() {
      if (this.soundOn == 1) {
         try {
            if (this.musicPlayer != null) {
               this.musicPlayer.close();
            }

            this.musicPlayer = null;
            if (this.sfxPlayer != null) {
               this.sfxPlayer.close();
            }

            this.sfxPlayer = null;
         } catch (Exception e) {
         }
      }

   }
}
