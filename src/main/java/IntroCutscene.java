/*
 * Plays a five-stage intro cutscene, one frame per drawFrame call. Each call clears the screen and
 * draws the current stage's images at positions that depend on a shared tick counter and the
 * offsets leftX, posX, effectY, vcenterY and scatter. It then advances tick and those offsets. At
 * fixed ticks it moves to the next stage, loading that stage's images before releasing the
 * previous ones. In stage 3 the story text is laid out by wrapLines and typed out one character
 * per tick, page by page, while cgFade darkens or lightens the whole screen at stage edges.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroCutscene
{
  /**
   * Slots by stage: 0-9 stage 1, 10-13 and 32 stage 2, 14-22 stage 3, 23-25 stage 4, 26-31 stage
   * 5; slot 14 is also drawn in stages 4 and 5.
   */
  private Image[] images = new Image[33];
  /**
   * Runs 1 to 5 while drawing; stage 6 draws only the black clear and makes drawFrame return true.
   */
  private int stage = 1;
  /**
   * Horizontal offset that keeps changing across stages 1 to 4; it is never reset, so later
   * positions start from the value left by earlier stages.
   */
  private int leftX;
  private int linesPerPage;
  private String[] wrappedLines;
  private Font font;

  public IntroCutscene()
  {
      Display.frameDelay = 100;
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      // The width of one CJK character is taken as the cell width for every character when sizing
      // the text box and timing the typing.
      charWidth  = font.stringWidth("啊");
      lineHeight = font.getHeight();
      // the story text box is 155 x 85 pixels
      charsPerLine = 155 / charWidth;
      // Example: charWidth 12 and lineHeight 14 give charsPerLine 12, linesPerPage 6 and
      // charsPerPage 72.
      linesPerPage = 85 / lineHeight;
      charsPerPage = charsPerLine * linesPerPage;
      for (int i = 0; i < images.length; i++) {
          images[i] = null;
      }
      loadScene(1);
  }

    /**
     * Releasing stage 3 clears slots 15-22 but keeps slot 14, because stages 4 and 5 still draw it
     * as their background.
     */
    private void releaseScene(int stage) {
        switch (stage) {
        case 1:
            for (int i = 0; i < 10; i++) {
                images[i] = null;
            }
            break;
        case 2:
            for (int i = 10; i < 14; i++) {
                images[i] = null;
            }
            images[32] = null; //cg-2-4-2
            break;
        case 3:
            for (int i = 15; i < 23; i++) {
                images[i] = null;
            }
            break;
        case 4:
            for (int i = 23; i < 26; i++) {
                images[i] = null;
            }
            break;
        case 5:
            for (int i = 26; i < 32; i++) {
                images[i] = null;
            }
            break;
        }
    }

    private void loadScene(int stage) {
        // Starting each stage with cgFadeTick 0 makes the first cgFade call of the stage begin
        // from its initial alpha.
        cgFadeTick = 0;
        switch (stage) {
        case 1:
            try {
                images[0] = Image.createImage("/cg-1-10.png");
                images[1] = Image.createImage("/cg-1-9.png");
                images[2] = Image.createImage("/cg-1-1.png");
                images[3] = Image.createImage("/cg-1-2.png");
                images[4] = Image.createImage("/cg-1-3.png");
                images[5] = Image.createImage("/cg-1-4.png");
                images[6] = Image.createImage("/cg-1-5.png");
                images[7] = Image.createImage("/cg-1-6.png");
                images[8] = Image.createImage("/cg-1-7.png");
                images[9] = Image.createImage("/cg-1-8.png");
            } catch (IOException ioe) {
                // An IOException skips the rest of this stage's images, leaving their slots null,
                // and is only printed.
                ioe.printStackTrace();
            }
            break;
        case 2:
            try {
                images[10] = Image.createImage("/cg-2-1.png");
                images[11] = Image.createImage("/cg-2-2.png");
                images[12] = Image.createImage("/cg-2-3.png");
                images[13] = Image.createImage("/cg-2-4-1.png");
                images[32] = Image.createImage("/cg-2-4-2.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            break;
        case 3:
            try {
                images[14] = Image.createImage("/menu_bg.png");
                images[15] = Image.createImage("/cg-3-2.png");
                images[16] = Image.createImage("/cg-3-3.png");
                images[17] = Image.createImage("/cg-3-4.png");
                images[18] = Image.createImage("/cg-3-5.png");
                images[19] = Image.createImage("/cg-3-6.png");
                images[20] = Image.createImage("/cg-3-7.png");
                images[21] = Image.createImage("/cg-3-8.png");
                images[22] = Image.createImage("/cg-3-9.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            break;
        case 4:
            try {
                images[23] = Image.createImage("/cg-4-1.png");
                images[24] = Image.createImage("/cg-4-2.png");
                images[25] = Image.createImage("/cg-4-3.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            break;
        case 5:
            try {
                images[26] = Image.createImage("/cg-5-1.png");
                images[27] = Image.createImage("/cg-5-2.png");
                images[28] = Image.createImage("/cg-5-3.png");
                images[29] = Image.createImage("/cg-5-4.png");
                images[30] = Image.createImage("/cg-5-5.png");
                images[31] = Image.createImage("/cg-5-6.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            break;
        }
    }

  /**
   * Draws the current frame, then advances the animation state, so every draw sees the tick value
   * from before this call's increment. Returns true only once the cutscene has ended.
   */
  public final boolean drawFrame(Graphics g, final int screenWidth, final int screenHeight)
  {
      this.screenWidth  = screenWidth;
      this.screenHeight = screenHeight;
      // The full-screen black fill erases the previous frame, since each stage draws only the
      // images it needs.
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0x0CFF00);
      switch (stage) {
      case 1:
          if (tick >= 0 && tick <= 70) {
              // leftX grows by 1 every fourth tick and posX falls by 1 every second tick, so these
              // two layers pan at different speeds.
              g.drawImage(images[0],leftX + (screenWidth-images[0].getWidth()),(screenHeight-images[0].getHeight()),0);
              g.drawImage(images[1],posX,(screenHeight-images[1].getHeight()),0);
              if (tick >= 0 && tick <= 10) {
                  // The fade step is the screen width. With a width of 240, cgFade needs 13 calls
                  // to reach 3000, but ticks 0 to 10 give only 11 calls, so alpha falls from 255
                  // to 55.
                  cgFade(g, 1, 0, 0, screenWidth, this.screenHeight, 20, 3000, screenWidth);
              }
              if (tick >= 65 && tick <= 70) {
                  cgFade(g, 2, 0, 0, screenWidth, this.screenHeight, 20, 6000, screenWidth);
              }
          }
          // These images are drawn only on single listed ticks, so they flash for one frame each.
          if (tick == 19 || tick == 31) {
              g.drawImage(images[2],screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
          }
          if (tick == 20 || tick == 21
              || tick == 23 || tick == 24
              || tick == 32 || tick == 33
              || tick == 34 || tick == 36
              || tick == 37
              ) 
          {
              g.drawImage(images[3],screenWidth >> 1, -10, Graphics.TOP | Graphics.HCENTER);
          }
          if (tick == 42) {
              // Images 4 and 5 are drawn at a new fixed position on each tick from 42 to 45,
              // giving a stepped movement.
              g.drawImage(images[4],220, -60, 0);
          }
          if (tick == 43) {
              g.drawImage(images[4],180, -20, 0);
          }
          if (tick == 44) {
              g.drawImage(images[5],150, -40, 0);
          }
          if (tick == 45) {
              g.drawImage(images[5],110, 0, 0);
          }
          // Images 6 and 7 alternate on even and odd ticks from 46 to 55.
          if (tick == 46 || tick == 48 || tick == 50 || tick == 52 || tick == 54) {
              g.drawImage(images[6], 50, 0, 0);
          }
          if (tick == 47 || tick == 49 || tick == 51 || tick == 53 || tick == 55) {
              g.drawImage(images[7], 45, 0, 0);
          }
          if (tick == 56 || tick == 57 || tick == 58) {
              g.drawImage(images[8], 35, -25, 0);
          }
          if (tick == 59 || tick == 60 || tick == 61 || tick == 62) {
              g.drawImage(images[9], 40, 165, 0);
          }
      break;
      case 2:
          if (tick >= 71 && tick <= 108) {
              g.drawImage(images[10], leftX + screenWidth - images[10].getWidth() - 10,                                    0, 0);
              g.drawImage(images[11],             posX + 40, screenHeight - images[11].getHeight(), 0);
              g.drawImage(images[12],   posX,     screenHeight - images[12].getHeight(), 0);
              // The scatter offsets are multiplied differently per sprite, so each random value
              // scatters the sprites by different amounts.
              g.drawImage(images[13],             180 - (scatter << 1),               40 + scatter * 3, 0);
              g.drawImage(images[13],             200 - scatter / 2,               60 + scatter * 3, 0);
              g.drawImage(images[32],             160 - scatter / 2,               100 + scatter * 5, 0);
              g.drawImage(images[13],             70 - (scatter << 1),               200 + scatter / 2, 0);
              g.drawImage(images[32],             10 - (scatter * 3),               200 + scatter / 3, 0);
              g.drawImage(images[32],             130 - (scatter << 1),               200 + scatter / 3, 0);
              g.drawImage(images[32],             60 - (scatter * 3),               250 + scatter / 2, 0);
              g.drawImage(images[32],             60 - scatter / 2,               280 + (scatter << 1), 0);
          }
          // Tick 70 is the first stage-2 frame, and loadScene(2) reset cgFadeTick, so this fade-in
          // starts fully opaque.
          if (tick >= 70 && tick <= 80) {
              cgFade(g, 1, 0, 0, screenWidth, this.screenHeight, 20, 3000, screenWidth);
          }
          if (tick >= 105 && tick <= 110) {
              cgFade(g, 2, 0, 0, screenWidth, this.screenHeight, 20, 6000, screenWidth);
          }
      break;
      case 3:
          if (tick >= 110 && tick <= 216) {
              g.drawImage(images[14], 0, (screenHeight - images[14].getHeight()) / 2, 0);
          }
          if (tick >= 110 && tick <= 216) {
              g.drawImage(images[15],(screenWidth - images[15].getWidth()) >> 1, 0, 0);
          }
          if (tick >= 116 && tick <= 216) {
              // Shift binds more loosely than addition, so x is (2 + screenWidth - width) >> 1,
              // that is, the centred position plus one pixel.
              g.drawImage(images[16],2 + (screenWidth - images[16].getWidth()) >> 1, 27, 0);
              // Images 17 and 18 swap on odd and even ticks, so the two frames alternate at the
              // same spot.
              if (tick % 2 == 1) {
                  g.drawImage(images[17],8 + (screenWidth - 2*images[17].getWidth()) >> 1, 47, 0);
              } 
              if (tick % 2 == 0) {
                  g.drawImage(images[18],8 + (screenWidth - 2*images[18].getWidth()) >> 1, 47, 0);
              } 
          }
          if (tick == 117 || tick == 118
              || tick == 119 || tick == 120
              ) 
          {
              // During ticks 117 to 120, leftX falls and posX rises by 10 per tick, so this image
              // and its 180-degree rotated copy move toward each other.
              g.drawImage(images[19], leftX + 170 + 40, 162, 0);
              g.drawRegion(images[19], 0, 0, images[19].getWidth(), images[19].getHeight(), Sprite.TRANS_ROT180, posX, 162, 0);
          }
          if (tick == 121) {
              g.drawImage(images[20], 160, 140, 0);
              g.drawRegion(images[20], 0, 0, images[20].getWidth(), images[20].getHeight(), Sprite.TRANS_ROT180, 0, 134, 0);
          }
          // From tick 122 the final pair of poses stays on screen until the stage ends.
          if (tick > 121) {
              g.drawImage(images[21], 280, 162, Graphics.TOP | Graphics.HCENTER);
              g.drawRegion(images[21], 0, 0, images[21].getWidth(), images[21].getHeight(), Sprite.TRANS_ROT180, 3, 152, 0);
              g.drawImage(images[22], 200, 116, Graphics.TOP | Graphics.HCENTER);
              g.drawRegion(images[22], 0, 0, images[22].getWidth(), images[22].getHeight(), Sprite.TRANS_ROT180, 80, 110, 0);
          }
          if (tick > 122 && tick <= 216) {
              g.setFont(font);
              String wrapText = storyText;
              // The text is wrapped again on every frame, always to the 155-pixel box width used
              // for charsPerLine.
              wrappedLines = wrapLines(wrapText, font, 155);
              if (textPage == 0) {
                  g.setClip(STORY_TEXT_X,  120, (tick - 122) * charWidth, (visibleLines - 2) * lineHeight);
                  for (int i = 0; i < wrappedLines.length; ++i) {
                      g.drawString(wrappedLines[i], STORY_TEXT_X, 180 + i * lineHeight - 60, 0);
                  }
                  // the line being typed is revealed character by character
                  g.setClip(STORY_TEXT_X,  180 + (visibleLines - 2) * lineHeight - 60, (tick - 122) % charsPerLine * charWidth, lineHeight);
                  for (int i = 0; i < wrappedLines.length; ++i) {
                      g.drawString(wrappedLines[i], STORY_TEXT_X, 180 + i * lineHeight - 60, 0);
                  }
              }
              if (textPage != 0) {
                  if (pause) {
                      // show the finished previous page once and hold it
                      g.setClip(STORY_TEXT_X,  120, (tick - 122) * charWidth, linesPerPage * lineHeight);
                      for (int i = 0; i < wrappedLines.length; i++) {
                          g.drawString(wrappedLines[i], STORY_TEXT_X, 180 + i * lineHeight - (textPage - 1) * linesPerPage * lineHeight - 60, 0);
                      }
                      pause = false;
                      try {
                          Thread tl = new Thread();
                          // sleep is static, so this holds the calling thread for 4000 ms and the
                          // finished page stays visible before the new page starts typing.
                          tl.sleep(4000);
                      } catch (InterruptedException ex) {
                          ex.printStackTrace();
                      }
                  }
                  // Lines are shifted up by textPage full pages, so the current page's first line
                  // lands at y 120. The remainder by linesPerPage counts the lines completed on
                  // this page.
                  g.setClip(STORY_TEXT_X,  120, (tick - 122) * charWidth, ((visibleLines - 2) % linesPerPage) * lineHeight );
                  for (int i = 0; i < wrappedLines.length; ++i) {
                      g.drawString(wrappedLines[i], STORY_TEXT_X, 180 + i * lineHeight - textPage * linesPerPage * lineHeight - 60, 0);
                  }
                  g.setClip(STORY_TEXT_X,  180 + ((visibleLines - 2) % linesPerPage) * lineHeight - 60, (tick - 122) % charsPerLine * charWidth, lineHeight);
                  for (int i = 0; i < wrappedLines.length; ++i) {
                    g.drawString(wrappedLines[i], STORY_TEXT_X, 180 + i * lineHeight - textPage * linesPerPage  * lineHeight - 60, 0);
                  }
              }
              // At tick 215 the completed text is held for 4000 ms on the calling thread before
              // stage 4 begins at tick 216.
              if (tick == 215) {
                  System.out.println("tick = "+tick);
                  try {
                      Thread tl = new Thread();
                      tl.sleep(4000);
                  } catch (InterruptedException ex) {
                      ex.printStackTrace();
                  }
              }
          }
      break;
      case 4:
          g.drawImage(images[14], 0, (screenHeight - images[14].getHeight()) / 2, 0);
          if (tick >= 217 && tick <= 223) {
            // leftX drops by 35 per tick at ticks 217 to 220, then rises by 5 twice, so the image
            // slides in from the right and settles back slightly; posX does the same in the other
            // direction for image 25.
            g.drawImage(images[24], leftX + 290, (screenHeight - images[24].getHeight()) / 2, 0);
          }
          if (tick >= 224 && tick <= 230) {
              g.drawImage(images[25], posX - 35, (screenHeight - images[25].getHeight()) / 2, 0);
          }
          if (tick >= 231 && tick <= 236) {
              // effectY rises from 151 to 351 over ticks 231 to 234 and falls back to 341, so this
              // image drops in with a small bounce.
              g.drawImage(images[23], (screenWidth >> 1), effectY - images[23].getHeight() - 80, Graphics.TOP | Graphics.HCENTER);
          }
      break;
      case 5:
          g.drawImage(images[14], 0, 0, 0);
          // effectY falls by 330 to 11 over ticks 238 to 240 and then rises to 25, while vcenterY
          // goes 0 to 330 to 316, so the side images rise as the centre image comes down.
          g.drawImage(images[26], ((screenWidth - images[26].getWidth()) >> 1) - images[28].getWidth(), effectY - 26, 0);
          g.drawImage(images[28],   (screenWidth >> 1),   vcenterY - this.screenHeight + 3 - 77, Graphics.TOP | Graphics.HCENTER);
          g.drawImage(images[30], (screenWidth + images[30].getWidth()) >> 1,   effectY - 26, 0);
          if (tick >= 246) {
              g.drawImage(images[27], 56, 101, 0);
              g.drawImage(images[29], 128, 27, 0);
              g.drawImage(images[31], 218, 81, 0);
          }
          // Stage 5 ends when tick becomes 250, so this closing fade is drawn only at ticks 248
          // and 249.
          if (tick >= 248 && tick <= 250) {
              cgFade(g, 2, 0, 0, screenWidth, this.screenHeight, 20, 6000, screenWidth);
          }
      break;
      }
    if (stage == 1) {
        if (tick % 4 == 1) {
            leftX++;
        }
        if (tick % 2 == 1) {
            posX--;
        }
        if (tick == 1) {
            effectY++;
        }
        tick++;
        if (tick == 70) {
            // Stage boundaries are absolute tick values: stage 1 covers ticks 0 to 69, stage 2
            // covers 70 to 107, stage 3 covers 108 to 215, stage 4 covers 216 to 236 and stage 5
            // covers 237 to 249. The next scene is loaded before the previous one is released.
            stage++;
            loadScene(2);
            releaseScene(1);
        }
    } else
    if (stage == 2) {
        if (tick % 4 == 1) {
            leftX++;
        }
        if (tick % 2 == 1) {
            posX--;
            // nextInt can be negative, so the remainder keeps the sign; with a width of 240,
            // scatter falls between -59 and 59, and it changes only on odd ticks.
            scatter = random.nextInt() % screenWidth / 4;
        }
        tick++;
        if (tick == 108) {
            stage++;
            loadScene(3);
            releaseScene(2);
        }
    }else
    if (stage == 3) {
        tick++;
        // Java's remainder is 0 for negative multiples too. Example: with charsPerLine 12,
        // visibleLines rises at tick 110 and again at tick 122, so it is 2 when typing starts,
        // which the "visibleLines - 2" terms cancel.
        if ((tick - 122) % charsPerLine == 0) {
            visibleLines++;
        }
        // textPage starts at -1 and becomes 0 at tick 122. With charsPerPage 72, it reaches 1 at
        // tick 194, which also arms the one-time page hold.
        if ((tick - 122) % charsPerPage == 0) {
            textPage++;
            pause = true;
        }

        // effectY is 1 after stage 1, so it goes 51, 101, 151 over the first three stage-3 frames
        // and then stops.
        if (effectY < 120) {
            effectY += 50;
        }
        if (tick == 117 || tick == 118 || tick == 119 || tick == 120) {
            leftX -= 10;
            posX += 10;
        }
        if (tick == 216) {
            stage++;
            loadScene(4);
            releaseScene(3);
        }
    } else
    if (stage == 4) {
        tick++;
        if (tick >= 217 && tick <= 220) {
            leftX -= 35;
        }
        if (tick == 221 || tick == 222) {
            leftX += 5;
        }
        if (tick >= 224 && tick <= 227) {
            posX += 35;
        }
        if (tick == 228 || tick == 229) {
            posX -= 5;
        }
        if (tick >= 231 && tick <= 234) {
            effectY += 50;
        }
        if (tick == 235 || tick == 236) {
            effectY -= 5;
        }
        if (tick == 237) {
            stage++;
            loadScene(5);
            releaseScene(4);
            
        }
    } else
    if (stage == 5) {
        tick++;
        if (tick >= 238 && tick < 241) {
            effectY -= 110;
            vcenterY += 110;
        }
        if (tick == 242 || tick == 243) {
            effectY += 7;
            vcenterY -= 7;
        }
        // No drawing branch handles stage 6, so the next call only clears the screen, sets
        // finished and returns true.
        if (tick == 250) {
            stage++;
        }
    } else
    if (stage == 6) {
        finished = true;
    }    
      return finished;
  }

  // Splits text into lines no wider than maxWidth; '|' forces a line break.
  private static String[] wrapLines(String text, Font font, int maxWidth) {
      // The static counter is reset on each call and counts passes of the outer loop.
      wrapIterations = 0;
      Vector lines = new Vector();
      int pos = 0;
      int length = text.length();
      // Each pass emits one line starting at pos and moves pos past it, so the loop ends once the
      // whole text is consumed. Empty text gives an empty array.
      while (pos < length) {
          wrapIterations++;
          // A '|' at the start of a line, such as the second bar in "A||B", produces an empty
          // line.
          if (text.charAt(pos) == '|') {
              lines.addElement("");
              pos++;
              continue;
          }
          boolean split = false;
          // Example with a wide box: "AB|C" gives "AB", then pos moves past the bar, and the
          // remaining "C" becomes the last line.
          for (int count = 1; pos + count < length; count++) {
              if (text.charAt(pos + count) == '|') {
                  lines.addElement(text.substring(pos, pos + count));
                  pos += count + 1;
                  split = true;
                  break;
              }
              // Only the width of count + 1 characters is tested, so every line keeps at least one
              // character and pos always moves forward, even when one character is wider than
              // maxWidth.
              if (font.charsWidth(text.toCharArray(), pos, count + 1) > maxWidth) {
                  lines.addElement(text.substring(pos, pos + count));
                  pos += count;
                  split = true;
                  break;
              }
          }
          // Reaching the end of the text without a bar or overflow makes the rest of the text the
          // final line.
          if (!split) {
              lines.addElement(text.substring(pos));
              break;
          }
      }
      int size = lines.size();
      String[] result = new String[size];
      for (int i = 0; i < size; i++) {
          result[i] = (String) lines.elementAt(i);
      }
      return result;
  }

  private Random random = new Random();
  private int posX;
  private int effectY;
  private int vcenterY;
  /**
   * Random offset shared by all the scattered copies of images 13 and 32 in stage 2.
   */
  private int scatter;
  private boolean finished = false;
   
   /**
    * The fade state is static and shared by every fade. cgFadeLayer is reset when cgFadeTick is 0
    * or the fade type changes, and each stage starts with cgFadeTick 0, so an unfinished fade
    * does not carry its alpha into the next one.
    */
   private static int cgFadeTick = 0;
   private static int cgFadeLayer = 0x00000000;
   private static int cgFadeType;
   private static int wrapIterations;
   
// Draws a full-screen black overlay whose alpha changes by 20 per call.
// type 1: the overlay starts opaque and becomes transparent, type 2: it starts transparent and darkens.
// The effect restarts once the accumulated time_step reaches time_end.
   private static boolean cgFade(Graphics g, int type, int X, int Y, int WIDTH, int HEIGHT, int CG_FADE_COEFFICIENT, int time_end, int time_step) {
        // A new int array is zero-filled, so the masked RGB bits are 0 and the overlay is black at
        // the current alpha.
        int[] imgData = new int[WIDTH * HEIGHT];
        // The fade restarts when a stage has reset cgFadeTick, after the previous fade reached
        // time_end, or when the other fade type is requested.
        if (cgFadeTick == 0 || type != cgFadeType) {
            cgFadeTick = 0;
            cgFadeType = type;
            if (type == 1)
            {
                cgFadeLayer = 255;
            }
            else if (type == 2)
            {
                cgFadeLayer = 0;
            }
        }
        for (int i = 0, length = imgData.length; i < length; i++) {
            imgData[i] = cgFadeLayer << 24 | imgData[i] & 0xFFFFFF;
        }

        // With processAlpha true, the overlay blends over what is already drawn instead of
        // replacing it.
        g.drawRGB(imgData, 0, WIDTH, 0, 0, WIDTH, HEIGHT, true);

        // Returns true on the call where the accumulated steps reach time_end. Example: with a
        // step of 240 and time_end 6000, that is the 25th call.
        cgFadeTick += time_step;
        if (cgFadeTick >= time_end) {
            cgFadeTick = 0;
            return true;
        } else {
            if (type == 1)
            {
                cgFadeLayer -= 20;
            }
            else if (type == 2)
            {
                cgFadeLayer += 20;
            }
        }

        return false;
    }
    
    /**
     * Counts frames across the whole cutscene without resetting, so every stage tests absolute
     * tick values.
     */
    private int tick = 0;
    /**
     * Incremented each time typing completes a line, with an offset of two for ticks before 122.
     */
    private int visibleLines = 0;
    /**
     * -1 until typing begins; each increment after 0 triggers one hold on the finished page.
     */
    private int textPage = -1;
    private int charWidth, lineHeight, charsPerLine, charsPerPage;
    private int screenWidth, screenHeight;
    /**
     * Left edge of the story text box, which is 155 px wide and starts at y 120.
     */
    private final int STORY_TEXT_X = 86;
    
    private String storyText = "Độc xà tiểu đội. Nhiệm vụ lần này là tới rừng Amazon xem xét tình hình. Tháng trước đã có rất nhiều đội ngũ đến đó nhưng ko trở lại. Hãy nhớ tôn chỉ của Độc xà \"Không có thất bại\"";
    
    /**
     * Set again at each page change; it is only read while textPage is not 0.
     */
    private boolean pause = true;
}
