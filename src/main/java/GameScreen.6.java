import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu screens: a row list laid out from rowTypes, then the screen selected by focusId.
 * Most sprites and flags are static and shared by all instances.
 */
public class GameScreen implements Runnable, CommandListener {
  public static AppConfig activeView;
  public static AppConfig altScreen;
  /**
   * Slots 0 to 5 are drawn on the focusId 32 screen.
   */
  private Image[] images = new Image[6];
  private int choice;
  public int mode2;
  private int arrowQuadrant;
  private static boolean soundEnabled = true;
  private static boolean graphicsReady = true;
  /**
   * Starts at -1. It is added to or subtracted from marker x so paired markers move apart and
   * together.
   */
  private static int blinkPhase = -1;
  private int itemCount3;
  // Panel colour: the shared alpha value moved into the top byte
  private static int alphaMask = GameScreen.delayMs << 24;
  private static boolean needsRedraw;
  /**
   * Padding added to the measured width of the selected label.
   */
  private static int labelGap;
  public static final Font font;
  public static final Font boldFont;
  public static byte bulletSize;
  public static byte lineHeight2;
  private static byte[][] choiceTable;
  private static boolean confirmPending;
  private static boolean firstRun;
  private static Sprite buttonXk0;
  private boolean hasLoaded = false;
  private static Sprite arrowSprite;
  private static Sprite cornerSprite;
  private static Image logoImage;
  private static Image bannerImage;
  static boolean paused;
  private static Sprite buttonXk1;
  private static Sprite buttonMsxz;
  private static Sprite buttonPhb;
  private static Sprite altEmblem;
  private static Sprite buttonZm;
  private static Sprite buttonXzjs;
  private int pageOffset = 0;
  private static boolean extraUnlocked;
  private boolean fourthUnlocked = false;
  private boolean forceHint = false;
  private Font currentFont;
  private int shotsFired = 0;
  private int shotsHit = 0;
  private int hitsTaken = 0;
  private int damageDealt = 0;
  private static Sprite buttonXzgq;
  private boolean gridMode = false;
  private int elapsed = 0;
  private int ammo = 0;
  private int cursorB = 0;
  private int gridPage = 0;
  private static Sprite badgeSprite;
  private int currentPos = 0;
  private int angle = 0;
  private int introIndex = 0;
  private static Sprite buttonYxsz;
  private static Sprite buttonZsltj;
  private static Sprite buttonZsjsz;
  private static Sprite buttonZxzdt;
  private boolean isTwoPlayer = false;
  private int optionIndex = 0;
  private int optionSlot = 0;
  private boolean allowInput = true;
  private int menuRow = 0;
  private int maxRounds = 0;
  private int roundTimer = 0;
  private int rowC = 0;
  private static Sprite buttonZxzzy;
  private static Sprite buttonZdwsz;
  private static Sprite sliderSprite;
  private boolean hideTeams = false;
  private int teamRow = 0;
  private int cameraY = 0;
  private int prevX = 0;
  private int firstChoice = 0;
  private int prevAngle = 0;
  private Image backgroundImage2;
  private Image cursorImage;
  private String deathmatchHint = "Deathmatch, gi\u1ebft \u0111\u1ed1i ph\u01b0\u01a1ng s\u1ebd x\u00e1c \u0111\u1ecbnh s\u1ed1 l\u01b0\u1ee3ng c\u1ee7a k\u1ebft qu\u1ea3.";
  private String captureHint = "\u0110o\u1ea1t c\u1edd \u0111\u1ed1i ph\u01b0\u01a1ng \u0111\u1ec3 gi\u00e0nh chi\u1ebfn th\u1eafng\u3002 ";
  private String resourceHint = "Thu \u0111\u1ee7 t\u00e0i nguy\u00ean gi\u00e0nh chi\u1ebfn th\u1eafng";
  public static byte currentSet;
  public static byte[] buttonStates;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Added, less 1, to the y of every text line in the row list.
   */
  public int remainingLives;
  /**
   * Also the y at which paintScreen starts the row list.
   */
  public byte frameRate = 20;
  public boolean atTitle;
  private byte[] rowTypes;
  private String[] itemTexts;
  private String[][] detailTexts;
  private Sprite[] iconImages;
  public Sprite[] animItems;
  /**
   * One level per selectable row. 255 draws white; lower values give a blue tint.
   */
  private int[] alphaValues;
  private byte focusId = -1;
  private byte activeTab;
  private int mapWidth;
  private int cursor;
  private int firstVisibleRow;
  /**
   * Set to the selected row's y on the first paint after needsRedraw.
   */
  private int offsetY;
  private int selectedRowY;
  private int selectedLabelWidth;
  private int damage;
  private int pageIndex;
  private boolean isConnected;
  private int lastY2;
  private boolean hardMode;
  private Image overlayImage;

  /**
   * Paints one frame. It also writes selectedRowY, selectedLabelWidth, offsetY, lastY2, hasLoaded
   * and the scroll counters of focusId 1, so repeated calls change state.
   */
  public final void paintScreen(Graphics g) {
      boolean firstLabel = true;
      int drawY = this.frameRate;
      // Both bounds are inclusive, so mapWidth + 1 selectable rows are drawn. Example:
      // firstVisibleRow 2 with mapWidth 3 shows rows 2 to 5.
      int visibleEnd = this.firstVisibleRow + this.mapWidth;
      int rowIndex = 0;
      boolean arrowShown = false;
      g.setFont(font);

      // rowTypes, itemTexts, detailTexts and iconImages are indexed by row and need activeTab
      // entries. alphaValues is indexed by rowIndex, which counts only selectable rows.
      for(int row = 0; row < this.activeTab; ++row) {
          switch (this.rowTypes[row]) {
              case 0:
                  if (this.iconImages[row] != null) {
                      // Subtraction binds tighter than >>, so x is (screenWidth - width) / 2; a 40
                      // px icon on a 240 px screen starts at x 100. A null icon adds only the
                      // gaps, no height.
                      this.iconImages[row].draw(g, screenWidth - this.iconImages[row].width >> 1, drawY);
                  }
                  if (this.iconImages[row] != null) {
                      drawY += this.iconImages[row].height;
                  }
                  // With the 4 px added after every row, an icon row ends 8 px below the icon.
                  drawY += 4;
                  break;
              case 1:
              case 2:
              // Types 1, 2 and any unlisted value are selectable rows. Cases 3 to 5 below still
              // match by value even though they follow default.
              default:
                  // cursor and firstVisibleRow count selectable rows only, so icon, detail,
                  // separator and spacer rows never take the cursor.
                  if (rowIndex == this.cursor) {
                      this.selectedRowY = drawY;
                      // One-shot: the first paint after needsRedraw is set copies the selected
                      // row's y into offsetY and clears the flag.
                      if (needsRedraw) {
                          this.offsetY = this.selectedRowY;
                          needsRedraw = false;
                      }

                      // Measured even when the selected row lies outside the visible window.
                      this.selectedLabelWidth = font.stringWidth(this.itemTexts[row]) + labelGap;
                  }

                  if (rowIndex >= this.firstVisibleRow && rowIndex <= visibleEnd) {
                      int alpha;
                      // A level of 255 draws white. Lower levels keep blue at the level and pull
                      // red down by 37 and green down by 48, clamped at 0. Example: 100 gives (63,
                      // 52, 100), and 30 gives (0, 0, 30).
                      if ((alpha = this.alphaValues[rowIndex]) != 255) {
                          int red;
                          if ((red = alpha - 37) < 0) {
                              red = 0;
                          }

                          int green;
                          if ((green = alpha - 48) < 0) {
                              green = 0;
                          }

                          g.setColor(red, green, alpha);
                      } else {
                          g.setColor(alpha, alpha, alpha);
                      }

                      // Anchor 17 is HCENTER | TOP. Every text line in the list is shifted by
                      // remainingLives - 1.
                      g.drawString(this.itemTexts[row], screenWidth >> 1, drawY + this.remainingLives - 1, 17);
                      drawY += bulletSize;
                      // A row followed by a type 3 row gives back 8 px. The first test keeps row +
                      // 1 inside rowTypes on the last row.
                      if (row != this.activeTab - 1 && this.rowTypes[row + 1] == 3) {
                          drawY -= 8;
                      }
                  } else {
                      // Hidden rows take back the 4 px added at the end of the loop, so they add
                      // no height.
                      drawY -= 4;
                      // The upper arrow is drawn once, above the first hidden row that comes
                      // before the window.
                      if (rowIndex < this.firstVisibleRow && !arrowShown) {
                          arrowShown = true;
                          this.animItems[1].draw(g, screenWidth - this.animItems[1].width >> 1, drawY - this.animItems[1].height - 3);
                      }

                      // The lower arrow is drawn for every hidden row past the window. Hidden rows
                      // add no height, so the copies land on one spot unless other row types lie
                      // between them.
                      if (rowIndex > visibleEnd) {
                          arrowShown = true;
                          this.animItems[0].draw(g, screenWidth - this.animItems[1].width >> 1, drawY + 3);
                      }
                  }

                  ++rowIndex;
                  break;
              case 3:
                  // 0xEEDDEE. It stays the colour of detail lines and of every label after the
                  // first.
                  g.setColor(15654382);
                  if (this.detailTexts[row] != null) {
                      int start = 0;
                      int length = this.detailTexts[row].length;
                      // While isConnected the lines are paged, damage lines per page. Example:
                      // damage 5, pageIndex 2 and 12 lines give start 10 and end 15 clipped to 12,
                      // so lines 10 and 11 are drawn. A start past the end draws nothing.
                      if (this.isConnected) {
                          start = this.pageIndex * this.damage;
                          length = start + this.damage;
                          if (length > this.detailTexts[row].length) {
                              length = this.detailTexts[row].length;
                          }
                      }

                      for(int line = start; line < length; ++line) {
                          g.drawString(this.detailTexts[row][line], screenWidth >> 1, drawY + this.remainingLives - 1, 17);
                          drawY += lineHeight2;
                      }
                  } else if (this.itemTexts[row] != null) {
                      g.setFont(font);
                      // Only the first label-only type 3 row gets this treatment: a boldFont copy
                      // 1 px left and 1 px lower, then the label itself, still in boldFont, in the
                      // second colour. setColor(int) ignores the top byte of these negative
                      // values. Later labels use font and the colour set on entry to case 3.
                      if (firstLabel) {
                          firstLabel = false;
                          g.setColor(-11903629);
                          g.setFont(boldFont);
                          g.drawString(this.itemTexts[row], (screenWidth >> 1) - 1, drawY + this.remainingLives + 1 - 1, 17);
                          g.setColor(-5459259);
                      }

                      g.drawString(this.itemTexts[row], screenWidth >> 1, drawY + this.remainingLives - 1, 17);
                      drawY += lineHeight2;
                  }

                  drawY += 4;
                  break;
              case 4:
                  // The separator spans 100/255 of the width, centred, 2 px below the row top. On
                  // a 240 px screen that is 24000 / 255 = 94 px, starting at x 73.
                  int lineW = (screenWidth * 100) / 255;
                  int lineX = (screenWidth - lineW) >> 1;
                  int lineY = drawY + 2;
                  g.setColor(16777215);
                  g.drawLine(lineX, lineY, lineX + lineW, lineY);
                  drawY += 4;
                  break;
              case 5:
                  drawY += 2;
                  break;
          }
          // Gap below every row type; hidden rows cancel it with their own -4.
          drawY += 4;
      }

    g.setColor(16777215);
    // Screen-specific content drawn over the row list. Case order does not matter, and unknown
    // focusId values draw nothing more.
    switch(this.focusId) {
    case 0:
        // Six slots stacked around the middle. Slot s sits (6 - 3s) half-heights of frames[124][7]
        // above the centre: slot 0 is 6 up, slot 2 on the centre, slot 3 three below. Slots 4 and
        // 5 use fixed y 275 and 325 instead.
        if (this.atTitle) {
            for(int slot = 0; slot < this.itemCount3; ++slot) {
                Sprite f40;
                if (this.cursor == slot) {
                    // blinkPhase moves the two markers in opposite directions, so they open and
                    // close symmetrically around the selected slot.
                    Sprite.frames[118][0].draw(g, (Display.width >> 1) - 58 - blinkPhase, (Display.height >> 1) - (slot * (0 - 3) + 6) * (Sprite.frames[124][7].height >> 1));
                    Sprite.frames[118][1].draw(g, (Display.width >> 1) + 44 + blinkPhase, (Display.height >> 1) - (slot * (0 - 3) + 6) * (Sprite.frames[124][7].height >> 1));
                }

                // Each slot is a two-part label: the left frame ends at the centre line and the
                // right frame starts there.
                switch(slot) {
                case 0:
                    (f40 = Sprite.frames[124][7]).draw(g, (Display.width >> 1) - f40.width, (Display.height >> 1) - 6 * (f40.height >> 1));
                    (f40 = Sprite.frames[124][1]).draw(g, Display.width >> 1, (Display.height >> 1) - 6 * (f40.height >> 1));
                    break;
                case 1:
                    (f40 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f40.width, (Display.height >> 1) - 3 * (f40.height >> 1));
                    (f40 = Sprite.frames[124][4]).draw(g, Display.width >> 1, (Display.height >> 1) - 3 * (f40.height >> 1));
                    break;
                case 2:
                    (f40 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f40.width, Display.height >> 1);
                    (f40 = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height >> 1);
                    break;
                case 3:
                    (f40 = Sprite.frames[124][7]).draw(g, (Display.width >> 1) - 5 * (Sprite.frames[123][0].width / 6) - 3, (Display.height >> 1) + 3 * (f40.height >> 1));
                    (f40 = Sprite.frames[123][0]).draw(g, (Display.width >> 1) - (f40.width / 6), (Display.height >> 1) + 3 * (f40.height >> 1));
                    break;
                case 4:
                    (f40 = Sprite.frames[87][1]).draw(g, (Display.width >> 1) - f40.width, 75 + slot * 50 - (f40.height >> 1));
                    (f40 = Sprite.frames[87][4]).draw(g, Display.width >> 1, 75 + slot * 50 - (f40.height >> 1));
                    break;
                case 5:
                    (f40 = Sprite.frames[87][5]).draw(g, (Display.width >> 1) - f40.width, 75 + slot * 50 - (f40.height >> 1));
                    (f40 = Sprite.frames[87][1]).draw(g, Display.width >> 1, 75 + slot * 50 - (f40.height >> 1));
                    break;
                default:
                    break;
                }
            }
        } else {
            // The left marker needs soundEnabled and the right one graphicsReady. Both start true.
            if (soundEnabled) {
                Sprite.frames[118][0].draw(g, (Display.width >> 1) - 54 - blinkPhase, Display.height - 3 * (Sprite.frames[118][0].height >> 1));
            }

            if (graphicsReady) {
                Sprite.frames[118][1].draw(g, (Display.width >> 1) + 42 + blinkPhase, Display.height - 3 * (Sprite.frames[118][0].height >> 1));
            }

            Sprite f38;
            // AppConfig.enabled inserts an extra choice 2 that draws overlayImage. Choices 3 to 7
            // here show what choices 2 to 6 show in the other table, so the same choice value
            // draws a different pair depending on this flag.
            if (AppConfig.enabled) {
                switch(this.choice) {
                case 0:
                    (f38 = Sprite.frames[124][0]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 1:
                    (f38 = Sprite.frames[124][2]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 2:
                    System.out.println("beyond");
                    // Anchor 36 is BOTTOM | LEFT, so y is the image's bottom edge. At
                    // Display.height + 2 - h / 4 that edge sits h / 4 - 2 px above the screen
                    // bottom, e.g. 8 px for a 40 px image. overlayImage must be loaded before this
                    // choice is shown.
                    g.drawImage(this.overlayImage, (Display.width - this.overlayImage.getWidth()) >> 1, Display.height + 2 - (this.overlayImage.getHeight() >> 2), 36);
                    break;
                case 3:
                    (f38 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 4:
                    (f38 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][4]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 5:
                    (f38 = Sprite.frames[124][5]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 6:
                    (f38 = Sprite.frames[125][0]).draw(g, (Display.width >> 1) - (f38.width >> 1), Display.height - 3 * (f38.height >> 1));
                    break;
                case 7:
                    (f38 = Sprite.frames[124][6]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                default:
                    break;
                }
            } else {
                switch(this.choice) {
                case 0:
                    (f38 = Sprite.frames[124][0]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 1:
                    (f38 = Sprite.frames[124][2]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 2:
                    (f38 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 3:
                    (f38 = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][4]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 4:
                    (f38 = Sprite.frames[124][5]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                case 5:
                    (f38 = Sprite.frames[125][0]).draw(g, (Display.width >> 1) - (f38.width >> 1), Display.height - 3 * (f38.height >> 1));
                    break;
                case 6:
                    (f38 = Sprite.frames[124][6]).draw(g, (Display.width >> 1) - f38.width, Display.height - 3 * (f38.height >> 1));
                    (f38 = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (f38.height >> 1));
                    break;
                default:
                    break;
                }
            }
            // The panel is sized from the second line: w = its length times one wide glyph plus 2
            // px. x = (screenWidth - w) >> 1 and width screenWidth - (screenWidth - w) = w.
            // Example: 20 chars at 11 px on a 240 px screen give w 222 and x 9. A longer line
            // gives a negative x, and the panel spreads past both edges.
            if (confirmPending) {
                // width of a wide CJK glyph, used to size the panel
                int charWidth = font.charWidth('\u4e2d');
                String[] lines = {"Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef\uff01", "T\u1ef1 \u0111\u1ed9ng l\u01b0u khi qua c\u1eeda"};
                // Panel and text are clipped to the panel box; the clip goes back to the full
                // screen after the text.
                g.setClip((screenWidth - lines[1].length() * charWidth - 2) >> 1, screenHeight >> 1, screenWidth - ((screenWidth - lines[1].length() * charWidth - 2)), 5 + (lines.length * font.getHeight()));

                UiPanel.drawPanel(g, alphaMask, (screenWidth - lines[1].length() * charWidth - 2) >> 1, screenHeight >> 1, screenWidth - ((screenWidth - lines[1].length() * charWidth - 2)), 5 + (lines.length * font.getHeight()));
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) + i * font.getHeight(), 1 | 16);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        break;
      case 1:
        	// Shifts everything in this case 22 px up. The translate(0, 22) further down undoes it
        	// and must stay paired with this one.
        	g.translate(0, -22);
        	g.setColor(851712);
        	// Tile counts divide by the width of frames[113][0], and the loops below run count + 1
        	// times, stepping 10 px rather than the tile width. Example: widths 100, 20 and 10
        	// give 8, so 9 tiles. A zero tile width throws ArithmeticException.
        	int xnums = ((Sprite.frames[111][0].width - Sprite.frames[112][0].width)) / (Sprite.frames[113][0].width);
        	// Also divided by the tile width, not its height.
        	int ynums = (2 * Sprite.frames[111][0].height - Sprite.frames[112][0].height - Sprite.frames[113][0].height) / (Sprite.frames[113][0].width);
        	Sprite.frames[111][0].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3));
        	Sprite.frames[111][1].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width, 2 * (screenHeight >> 3) + 2 * Sprite.frames[111][0].height);
        	Sprite.frames[112][0].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                Sprite.frames[112][1].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - (Sprite.frames[112][1].height) - Sprite.frames[113][0].height);
                for (int n = 0; n <= xnums; ++n) {
                	Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width + n * 10, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                	Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[112][0].width - 5 + n * 10, 2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - (Sprite.frames[112][1].height));
                }
                for (int n = 0; n <= ynums; ++n) {
                	Sprite.frames[113][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height + Sprite.frames[112][0].height + n * 10);
                	Sprite.frames[113][1].draw(g, (screenWidth >> 1), 2 * (screenHeight >> 3) + Sprite.frames[111][0].height + n * 10);
                }
        	// hasLoaded is cleared on every frame with cursor 0, so the one-line panel further
        	// down can only show while cursor is non-zero.
        	if (this.cursor == 0) {
        		this.hasLoaded = false;
        	}
        	String storyIntro = "\u9009\u62e9\u6bd2\u86c7\u5c0f\u961f\u7cbe\u82f1\uff0c\u5b8c\u6210\u4e9a\u9a6c\u900a\u4e1b\u6797\u7684\u63a2\u67e5\u4efb\u52a1\u3002\u7262\u8bb0\u6bd2\u86c7\u7684\u5b97\u65e8\u548c\u8363\u8000\uff1a\u4efb\u52a1\u6ca1\u6709\u5931\u8d25\uff01    ";
        	String trainingIntro = "\u9009\u62e9\u6bd2\u86c7\u5c0f\u961f\u6210\u5458\uff0c\u5229\u7528\u5168\u606f\u6a21\u62df\u6280\u672f\uff0c\u5b8c\u6210\u6bd2\u86c7\u5c0f\u961f\u5b9e\u6218\u6a21\u62df\u8bad\u7ec3\u3002    ";
        	this.currentFont = boldFont;
        	int textX = (screenWidth >> 1) + 15;
        	int textY = ((screenHeight >> 1) - 60) + 25;
        	// Auto-scroll: shotsFired counts frames on this row, and every third frame advances
        	// shotsHit. Past (lines - 1) * 16 steps shotsHit wraps to 0. The offset is shotsHit *
        	// (fontHeight / 8) px, e.g. 2 px per step with a 16 px font. Moving to this row resets
        	// the other row's counters, so each text restarts at the top.
        	if (this.cursor == 0) {
                	buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, screenHeight >> 2);
                	this.shotsFired++;
                	this.hitsTaken = 0;
                	this.damageDealt = 0;
                	// The wrap width 70 matches the width passed to drawScrollText below.
                	int length = wrapText(storyIntro, 70, boldFont, '\n').length;
                	if (this.shotsFired % 3 == 1) {
                		if (this.shotsHit <= (length - 1) << 4) {
                        	this.shotsHit++;
                    } else {
                        	this.shotsHit = 0;
                    }
                }
                drawScrollText(g, textX, textY, 70, 105, this.shotsHit * (boldFont.getHeight() >> 3), wrapText(storyIntro, 70, boldFont, '\n'));
        } else {
        		buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (screenHeight >> 2) + (screenHeight >> 2) + 15);
                // Same auto-scroll for the second row, driven by hitsTaken and damageDealt, with a
                // limit of lines * 16 steps.
                this.hitsTaken++;
                this.shotsFired = 0;
                this.shotsHit = 0;
                int length = wrapText(trainingIntro, 70, boldFont, '\n').length;
                if (this.hitsTaken % 3 == 1) {
                	if (this.damageDealt <= length << 4) {
                        this.damageDealt++;
                    } else {
                        this.damageDealt = 0;
                    }
                }
                drawScrollText(g, textX, textY, 70, 105, this.damageDealt * (boldFont.getHeight() >> 3), wrapText(trainingIntro, 70, boldFont, '\n'));
            }
            // Painted after the first row's highlight, at the same position.
            buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, screenHeight >> 2);
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - Sprite.frames[2][0].width, (screenHeight >> 2) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1), (screenHeight >> 2) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2);
            buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (screenHeight >> 1) + 15);
            Sprite.frames[2][1].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - Sprite.frames[2][0].width, (screenHeight >> 1) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2 + 15);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1), (screenHeight >> 1) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2 + 15);
            // Set in the shifted coordinates, so on screen the clip covers y -22 to screenHeight +
            // 8. It stays in effect after the translate back until the panel code below resets it.
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            g.translate(0, 22);
            buttonMsxz.draw(g, (screenWidth >> 1) - buttonMsxz.width / 2, (screenHeight - buttonMsxz.height) - 10);
            // The panel sits under the second button: boxY = screenHeight / 2 + 15 plus that
            // button's height and 5 px. The current colour is saved here and restored after.
            if (!firstRun || hasLoaded) {
                int color = g.getColor();
                g.setColor(16777215);
                g.setFont(font);
                // width of a wide CJK glyph, used to size the panel
                int charWidth = font.charWidth('\u4e2d');
                int boxY = (screenHeight >> 2) + (screenHeight >> 2) + 15 + buttonXk1.height + 5;
                String halt = "Tr\u00f2 ch\u01a1i m\u1edbi x\u00f3a b\u1ecf l\u01b0u tr\u1eef c\u0169";
                String cont = "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i\uff1f";
                String alert = "\u8bf7\u5148\u6fc0\u6d3b\u5267\u60c5\u6a21\u5f0f\uff01    ";
                // A two-line panel shows when not firstRun, a one-line panel when hasLoaded. Both
                // use boxY, so when both hold the second covers the first.
                if (!firstRun) {
                	g.setClip((screenWidth - halt.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - halt.length() * charWidth - 2)), 5 + 2 * font.getHeight());
                	UiPanel.drawPanel(g, alphaMask, (screenWidth - halt.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - halt.length() * charWidth - 2)), 5 + 2 * font.getHeight());
                	g.drawString(halt, screenWidth >> 1, boxY + 2, 1 | 16);
                	g.drawString(cont, screenWidth >> 1, boxY + font.getHeight() + 2, 1 | 16);
                }
                if (hasLoaded) {
                	g.setClip((screenWidth - alert.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - alert.length() * charWidth - 2)), 5 + 1 * font.getHeight());
                	UiPanel.drawPanel(g, alphaMask, (screenWidth - alert.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - alert.length() * charWidth - 2)), 5 + 1 * font.getHeight());
                	g.drawString(alert, screenWidth >> 1, boxY + 2, 1 | 16);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(color);
            }
            break;
      case 2:
        	g.setColor(851712);
        	buttonXzgq.draw(g,  (screenWidth >> 1) -  (buttonXzjs.width >> 1),  screenHeight - ((buttonXzjs.height >> 2) * 5));
        	for (int i = 0; i < 4; ++i) {
                	// Four lines 20 px apart under the selected row. A row's y is (3 + row) * (h /
                	// 2) + row * buttonXk0.height, with h the height of frames[119][1].
                	g.drawLine((screenWidth >> 2),  5 + 20 * i + ((3 + this.elapsed) * (Sprite.frames[119][1].height >> 1)) + this.elapsed * (buttonXk0.height),  (3 * (screenWidth >> 2)),  5 + 20 * i +  ((3 + this.elapsed) * (Sprite.frames[119][1].height >> 1)) + this.elapsed * (buttonXk0.height));
        	}
            for (int i = 0; i < 3; ++i) {
                	// Example: h 20 and a 40 px button put the rows at y 30, 80 and 130.
                	buttonXk0.draw(g,  (screenWidth >> 1) - (buttonXk0.width),  (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
            }

        // With gridMode false, elapsed picks the row and its four entries are all unmarked. With
        // gridMode true, cursorB picks the row and ammo marks one of its four entries.
        if (!this.gridMode) {
            for (int i = 0; i < 3; ++i) {
                if (i == this.elapsed) {
                    buttonXk1.draw(g, (screenWidth >> 1) - (buttonXk0.width), (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                    for (int p = 0; p < 3; ++p) {
                    	Sprite.frames[19][4].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    	Sprite.frames[19][p + this.gridPage].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) -  (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    	Sprite.frames[19][5].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) + (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    }
                    for (int p = 0; p < 4; ++p) {
                    Sprite.frames[116][0].draw(g,  (screenWidth >> 1) + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g,  (screenWidth >> 1) + Sprite.frames[117][1].width + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    // + binds tighter than <<, so the index is p + (gridPage + elapsed) * 4, i.e.
                    // four texts per group. Example: gridPage 1 and elapsed 2 read
                    // storyTexts[12..15]. The array needs 4 * (gridPage + elapsed + 1) entries.
                    g.drawString(storyTexts[p + 0 +  (this.gridPage + this.elapsed << 2)],  (screenWidth >> 1) + 20,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height), 0);
                    // gridPage 0 shows the lower arrow and any other page the upper one, drawn
                    // again on each of the four passes.
                    if (this.gridPage == 0) {
                    	Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * (Sprite.frames[119][1].height));
                    } else {
                    	Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                    }
                    }
                }
            }
        } else {
            for (int i = 0; i < 4; ++i) {
                if (i == this.cursorB) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                    for (int p = 0; p < 3; ++p) {
                    Sprite.frames[19][4].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    Sprite.frames[19][p + this.gridPage].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    Sprite.frames[19][5].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) + (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    }
                }
                if (i == this.ammo) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.cursorB) * (Sprite.frames[119][1].height >> 1) + this.cursorB * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.cursorB) * (Sprite.frames[119][1].height >> 1) + this.cursorB * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.cursorB) * (Sprite.frames[119][1].height >> 1) + this.cursorB * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.cursorB) * (Sprite.frames[119][1].height >> 1) + this.cursorB * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                }
                // Same grouping as the other branch, keyed by cursorB: i + (gridPage + cursorB) *
                // 4.
                g.drawString(storyTexts[i + 0 + (this.gridPage + this.cursorB << 2)], (screenWidth >> 1) + 20, (3 + this.cursorB) * (Sprite.frames[119][1].height >> 1) + this.cursorB * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height), 0);
            }
        }

        	break;
      case 3:
        g.setColor(851712);
        Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
        Sprite.frames[10][1].draw(g, (screenWidth >> 1), Sprite.frames[10][0].height >> 1);
        badgeSprite.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
        g.drawLine(screenWidth >> 3, 3 * (buttonPhb.height) + 10, 7 * (screenWidth >> 3), 10 + 3 * (buttonPhb.height));
        String switchmode = "Death Match";
        String mapmode = "\u0110\u1ea5u \u0111o\u1ea1t c\u1edd";
        String itemmode = "Ngu\u1ed3n sinh l\u1ef1c";

        // Three rows 2 frame-heights apart, starting 30 px below screenHeight / 4. The cursor pair
        // is redrawn on each pass at the same spot, and cursor must be 0 to 2 to land on a row.
        for (int i = 0; i < 3; ++i) {
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, 30 + (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            Sprite.frames[116][1].draw(g, (screenWidth >> 1), 30 + (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, 30 + (screenHeight >> 2) + (this.cursor << 1) * (Sprite.frames[116][0].height));
            Sprite.frames[117][1].draw(g, (screenWidth >> 1), 30 + (screenHeight >> 2) + (this.cursor << 1) * (Sprite.frames[116][0].height));
        }

        g.drawString(switchmode, screenWidth >> 1, (screenHeight >> 2) + 30, 1 | 16);
        g.drawString(mapmode, screenWidth >> 1, (screenHeight >> 2) + 30 + 2 * (Sprite.frames[116][0].height), 1 | 16);
        g.drawString(itemmode, screenWidth >> 1, (screenHeight >> 2) + 30 + 4 * (Sprite.frames[116][0].height), 1 | 16);
        break;
      case 10:
          buttonXzjs.draw(g, (screenWidth >> 1) - (buttonXzjs.width >> 1), screenHeight - ((buttonXzjs.height >> 2) * 5));
          buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 3 * (Sprite.frames[119][1].height >> 1));
          buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height);
        // Two rows per page. Row i shows characterStats[i + pageOffset], which has three texts,
        // and portrait frames[i + 12 + pageOffset]; both must reach index pageOffset + 1 from
        // their base.
        for (int i = 0; i < 2; ++i) {
            if (i == this.cursor) {
                buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                for (int p = 0; p < 2; p++) {
                	Sprite.frames[11][0].draw(g, ((1 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1));
                	Sprite.frames[11][1].draw(g, ((1 + p) << 1) + (screenWidth >> 1) + (p * 2 + 1) * Sprite.frames[11][0].width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1));
                	Sprite.frames[11][0].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + (2 * p - 1) * Sprite.frames[11][0].width, ((1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                	Sprite.frames[11][1].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, ((1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                	Sprite.frames[11][0].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + (2 * p - 1) * Sprite.frames[11][0].width, (-(1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                	Sprite.frames[11][1].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, (-(1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                }
                g.drawString("T\u00ean", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width, 6 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                g.drawString("Th\u1ec3 l\u1ef1c", 14 + (screenWidth >> 1), 8 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1), 0);
                g.drawString("T\u1ed1c \u0111\u1ed9", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width, 10 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                g.setColor(851712);
                g.drawString(this.characterStats[i + this.pageOffset][0], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width, 4 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                g.drawString(this.characterStats[i + this.pageOffset][1], 16 + (screenWidth >> 1) + 2 * Sprite.frames[11][0].width, 8 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1), 0);
                g.drawString(this.characterStats[i + this.pageOffset][2], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width, 12 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
            }
            // && binds tighter than ||. The upper arrow shows whenever cursor is 1, and on cursor
            // 0 only when pageOffset is non-zero.
            if ((this.pageOffset != 0) && this.cursor == 0 || this.cursor == 1) {
                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
            }
            // Page limit is 3 by default. extraUnlocked wins and cuts it to 1; otherwise
            // fourthUnlocked raises it to 4.
            int maxpage = 3;
            if (extraUnlocked) {
                maxpage = 1;
            } else if (this.fourthUnlocked) {
                maxpage = 4;
            }

            // Same precedence. The lower arrow shows whenever cursor is 0, and on cursor 1 only
            // while pageOffset is below maxpage.
            if (this.pageOffset < maxpage && this.cursor == 1 || this.cursor == 0) {
                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * (Sprite.frames[119][1].height));
            }

            Sprite f16;
            (f16 = Sprite.frames[i + 12 + this.pageOffset][0]).draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (f16.width >> 1), (4 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
            // A plain button and a fixed text cover the second row when cursor is 1 on page 4, or
            // whenever forceHint is set.
            if (this.cursor == 1 && this.pageOffset == 4 || this.forceHint) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height));
                String s1 = "Kh\u00f4ng ch\u1ecdn vai tr\u00f2";
                g.drawString(s1, (screenWidth >> 1) - (buttonXk0.width >> 1), 4 * (Sprite.frames[119][1].height >> 1) + 3 * (buttonXk0.height >> 1) - 5, 1 | 16);
            }
        }

        break;
      case 11:
          if (this.pageIndex == 2) {
              // Loaded on the first paint of page 2. backgroundImage2 doubles as the loaded flag,
              // so a failure on the first image is retried on the next paint.
              if (this.backgroundImage2 == null) {
                  try {
                  	this.backgroundImage2 = Image.createImage("/help0.png");
                  	this.cursorImage = Image.createImage("/help1.png");
                  } catch (IOException ex) {
                  	ex.printStackTrace();
                  }
              }

              g.drawImage(this.backgroundImage2, 30, 60, 0);
              g.drawImage(this.cursorImage, 30, 65 + this.backgroundImage2.getHeight(), 0);
          }

          break;
      case 17:
          g.setColor(851712);
          buttonPhb.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), (screenHeight - buttonPhb.height) - 10);
          Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2));
          Sprite.frames[116][1].draw(g, (screenWidth >> 1), (screenHeight >> 2));
          Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height));
          Sprite.frames[116][1].draw(g, (screenWidth >> 1), (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height));
        for (int i = 0; i < 2; ++i) {
            if (i == this.cursor) {
                Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
                Sprite.frames[117][1].draw(g, (screenWidth >> 1), (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            }
        }

        g.setFont(font);
        g.drawString("N\u1ed9i dung ch\u1ebf \u0111\u1ed9", screenWidth >> 1, screenHeight >> 2, 1 | 16);
        g.drawString("Ch\u1ebf \u0111\u1ed9 mini", screenWidth >> 1, (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height), 1 | 16);
          break;
      case 18:
          g.setColor(851712);
          Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
          Sprite.frames[10][1].draw(g, (screenWidth >> 1), Sprite.frames[10][0].height >> 1);
          g.drawLine(screenWidth >> 3, 3 * (buttonPhb.height), 7 * (screenWidth >> 3), 3 * (buttonPhb.height));
          if (this.hardMode) {
        	  altEmblem.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
          } else {
        	  buttonZm.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
          }
          break;
      default:
          break;
      case 20:
          drawMenu(g);
          break;
      case 32:
          // Shifts this case 10 px up. The translate(0, 10) after the if block undoes it whether
          // or not atTitle holds.
          g.translate(0, -10);
          if (atTitle) {
              g.setColor(851712);
              // Only compared with 5 below: altScreen.altImages picks logoImage, otherwise
              // images[5] at a shifted x. altScreen must be set.
              int armIndex = (altScreen.altImages) ? 5 : 6;
              int arrowW = arrowSprite.width;
              // Transforms 4 and 5 are Sprite.TRANS_MIRROR_ROT270 and TRANS_ROT90, so the two edge
              // copies are mirror images. The LEFT | VCENTER and RIGHT | VCENTER anchors pin them
              // 10 px inside each edge.
              g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 4, 10, (screenHeight >> 1) - 20, 4 | 2);
              g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 5, screenWidth - 10, (screenHeight >> 1) - 20, 0 | 8 | 2);
            // arrowQuadrant picks one cell of a 2 x 2 grid of arrowW-square cells meeting at
            // (Display.width / 2, screenHeight / 2 - 22): 0 top left, 1 top right, 2 bottom left,
            // 3 bottom right. Other values draw no arrow.
            if (this.arrowQuadrant == 0) {
                arrowSprite.draw(g, (Display.width >> 1) - arrowW, (screenHeight >> 1) - arrowW - 22);
            } else if (this.arrowQuadrant == 1) {
                arrowSprite.draw(g, (Display.width >> 1), (screenHeight >> 1) - arrowW - 22);
            } else if (this.arrowQuadrant == 2) {
                arrowSprite.draw(g, (Display.width >> 1) - arrowW, (screenHeight >> 1) - 22);
            } else if (this.arrowQuadrant == 3) {
                arrowSprite.draw(g, (Display.width >> 1), (screenHeight >> 1) - 22);
            }
              cornerSprite.draw(g, ((Display.width >> 1) - arrowSprite.width) + 2, (screenHeight >> 1) - arrowSprite.width - 20);
              cornerSprite.draw(g, (Display.width >> 1) + 2, (screenHeight >> 1) - arrowSprite.width - 20);
            // mode2 3 and 4 get corners on the top row only, matching the two images drawn for
            // them below.
            if (this.mode2 != 3 && this.mode2 != 4) {
                cornerSprite.draw(g, ((Display.width >> 1) - arrowSprite.width) + 2, (screenHeight >> 1) - 20);
                cornerSprite.draw(g, (Display.width >> 1) + 2, (screenHeight >> 1) - 20);
            }

            // Confines the images to the 2 x arrowW column of the grid, since they are drawn 7 or
            // 15 px right of each cell.
            g.setClip((Display.width >> 1) - arrowSprite.width, 0, 2 * (arrowSprite.width), screenHeight);
            switch(this.mode2) {
            case 0:
            case 1:
            case 2:
                if (armIndex == 5) {
                    g.drawImage(logoImage, (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                } else {
                    g.drawImage(this.images[5], (Display.width >> 1) + 15 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                }

                g.drawImage(this.images[0], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[1], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5, 0);
                g.drawImage(this.images[2], (Display.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                break;
            case 3:
            case 4:
                g.drawImage(this.images[3], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[4], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                break;
            case 5:
                g.drawImage(this.images[5], (Display.width >> 1) + 15 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[0], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[1], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5, 0);
                g.drawImage(this.images[2], (Display.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                break;
            default:
                break;
            }

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setFont(font);
          // weaponDescriptions needs an entry for every mode2 value. The text is wrapped 25 px
          // narrower than the display and boxed in a panel inset 10 px, 5 px plus one font height
          // per line tall.
          String[] weaponMess = wrapText(weaponDescriptions[this.mode2], Display.width - 25, font, '\n');
          UiPanel.drawPanel(g, alphaMask, 10, (screenHeight >> 1) + 58, screenWidth - 20, 5 + (weaponMess.length * font.getHeight()));
    	  for (int p = 0; p < weaponMess.length; p++) {
    		  g.drawString(weaponMess[p], screenWidth >> 1, (screenHeight >> 1) + 60 + p * font.getHeight(), 1 | 16);
    	  }

      }

          g.translate(0, 10);
          break;
      case 34:
          g.setColor(851712);
          buttonYxsz.draw(g,  (screenWidth >> 1) -  (buttonYxsz.width >> 1),  screenHeight - ((buttonYxsz.height >> 2) * 5));
          // Clip to y 18 to 206, so the scrolled list stays inside that band.
          g.setClip(0, 18, screenWidth, 188);
        // scroll the list up while one of the lower rows is active
        switch(this.optionIndex) {
        // There is no break while allowInput is true, so case 1 falls through into the translate
        // of case 2. With allowInput false, row 1 is drawn unshifted.
        case 1:
            if (!this.allowInput) {
                break;
            }
        case 2:
            g.translate(0, -(Sprite.frames[119][1].height >> 1) - buttonXk0.height - 10);
          break;
        default:
          break;
        }
        for (int i = 0; i < 4; ++i) {
                g.drawLine((screenWidth >> 2), 5 + 20 * i + ((3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1)) + this.optionIndex * (buttonXk0.height + (10)), 3 * (screenWidth >> 2),  5 + 20 * i + ((3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1)) + this.optionIndex * (buttonXk0.height + (10)));
        }

        for (int i = 0; i < 3; ++i) {
                // Rows here step h / 2 + buttonXk0.height + 10, 10 px more than on the other
                // option screens.
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + (10)));
        }

               // Marks each row's current value. Value v sits v * (h117 + 4) px below the row's
               // first entry, where h117 is the height of frames[117][0]; a 16 px frame gives 20
               // px per value.
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.maxRounds << 2) + this.maxRounds * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.maxRounds << 2) + this.maxRounds * (Sprite.frames[117][0].height));
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.roundTimer << 2) + this.roundTimer * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.roundTimer << 2) + this.roundTimer * (Sprite.frames[117][0].height));
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.rowC << 2) + this.rowC * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.rowC << 2) + this.rowC * (Sprite.frames[117][0].height));
               // Row 0 texts come from choiceTable[currentSet] through Lang.localize; rows 1 and 2
               // come from optionLabels.
               g.drawString(Lang.localize(choiceTable[currentSet][this.maxRounds]), (screenWidth >> 1) + 20, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.maxRounds << 2) + this.maxRounds * (Sprite.frames[117][0].height), 0);
               g.drawString(optionLabels[1][this.roundTimer], (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.roundTimer << 2) + this.roundTimer * (Sprite.frames[117][0].height), 0);
               g.drawString(optionLabels[2][this.rowC], (screenWidth >> 1) + 20, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.rowC << 2) + this.rowC * (Sprite.frames[117][0].height), 0);
        // Single-player layout: the row at optionIndex expands into its four entries.
        if (!this.isTwoPlayer) {
            for (int i = 0; i < 3; ++i) {
                if (i == this.optionIndex) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + (10)));
                    for (int p = 0; p < 4; ++p) {
                    	Sprite.frames[116][0].draw(g,  (screenWidth >> 1) + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    	Sprite.frames[116][1].draw(g,  (screenWidth >> 1) + Sprite.frames[117][1].width + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    if (this.optionIndex == 0) {
                        for(int q = 0; q < 4; ++q) {
                        	g.drawString(Lang.localize(choiceTable[currentSet][q]),  (screenWidth >> 1) + 20,  3 * (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) +  (q << 2) +  q * (Sprite.frames[117][0].height), 0);
                        }
                    } else {
                        g.drawString(optionLabels[this.optionIndex][p],  (screenWidth >> 1) + 20,  (3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1) +  this.optionIndex * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height), 0);
                    }
                    }
                }
            }

        } else {
            // Two-player layout: menuRow, 0 to 3, picks the highlighted row, and optionSlot picks
            // the marked entry.
            for (int i = 0; i < 4; i++) {
                if (i == this.menuRow) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + 10));
                }
                if (i == this.optionSlot) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.menuRow) * (Sprite.frames[119][1].height >> 1) + this.menuRow * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (i << 2) + (i) * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.menuRow) * (Sprite.frames[119][1].height >> 1) + this.menuRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + (i) * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.menuRow) * (Sprite.frames[119][1].height >> 1) + this.menuRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.menuRow) * (Sprite.frames[119][1].height >> 1) + this.menuRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                }

                if (this.optionIndex == 0) {
                    for(int p = 0; p < 4; ++p) {
                    	g.drawString(Lang.localize(choiceTable[currentSet][p]), (screenWidth >> 1) + 20, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (p << 2) + p * (Sprite.frames[117][0].height), 0);
                    }
                } else {
                    g.drawString(optionLabels[this.optionIndex][i], (screenWidth >> 1) + 20, (3 + this.menuRow) * (Sprite.frames[119][1].height >> 1) + this.menuRow * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height), 0);
                }
                
            }
        }

        buttonZsltj.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZsltj.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZsjsz.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZsjsz.width >> 1), (buttonXk0.height + (10)) + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZxzdt.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZxzdt.width >> 1), 2 * (buttonXk0.height + (10)) + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        // Must test the same condition as the switch above: optionIndex 2 always, optionIndex 1
        // only while allowInput. The shift here, (h / 2) + (buttonXk0.height + 10) with h the
        // height of frames[119][1], equals the one applied there, so the two cancel. If the
        // switches disagree, every later draw in the frame, arrows included, lands offset.
        switch(this.optionIndex) {
        case 1:
            if (!this.allowInput) {
                break;
            }
        case 2:
            g.translate(0,  (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)));
          break;
        default:
          break;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        // The lower arrow shows except on the last row and the upper one except on the first.
        // Neither shows in two-player mode.
        if ((this.optionIndex != 2) && !isTwoPlayer) {
                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5 + 20, screenHeight + 15 - 2 * (Sprite.frames[119][1].height));
        }

        if ((this.optionIndex != 0) && !isTwoPlayer) {
                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5 + 20, 5);
        }

          break;
         
      case 35:
          g.setColor(851712);
          buttonYxsz.draw(g,  (screenWidth >> 1) -  (buttonYxsz.width >> 1),  screenHeight - ((buttonYxsz.height >> 2) * 5));
          // Shifts this case 20 px up. The translate(0, 20) at the end undoes it.
          g.translate(0, -20);
          Sprite.frames[115][0].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) - 10 + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[115][1].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[120][0].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) - 30 - blinkPhase + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[120][1].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + (2 * (Sprite.frames[114][1].width)) - 12 + blinkPhase + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
        for (int i = 0; i < 2; ++i) {
            // Separator lines only while teamRow is not 2.
            if (this.teamRow != 2) {
                g.drawLine((screenWidth >> 2), 5 + 20 * (i + 1) + ((3 + this.teamRow) * (Sprite.frames[119][1].height >> 1)) + this.teamRow * (buttonXk0.height),  (3 * (screenWidth >> 2)),  5 + 20 * (i + 1) + ((3 + this.teamRow) * (Sprite.frames[119][1].height >> 1)) + this.teamRow * (buttonXk0.height));
            }
        }
        for (int i = 0; i < 2; ++i) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
        }
            // Entries here start one step down, at v + 1, so value 0 sits one entry below the row
            // top.
            Sprite.frames[118][0].draw(g, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.firstChoice + 1 << 2) + (this.firstChoice + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.firstChoice + 1 << 2) + (this.firstChoice + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][0].draw(g, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + (this.prevAngle + 1 << 2) + (this.prevAngle + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + (this.prevAngle + 1 << 2) + (this.prevAngle + 1) * (Sprite.frames[117][0].height));
            // firstChoice 0 or 1 picks one of two team labels and one pair of key slots, 0 and 1
            // or 2 and 3.
            g.drawString(this.firstChoice == 0 ? "\u0110\u1ed9i xanh" : "\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) -  (15), 3 * (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) +  ((this.firstChoice == 0 ? 1 : 2) << 2) +  (this.firstChoice == 0 ? 1 : 2) * (Sprite.frames[117][0].height), 0);
        g.drawString(describeKey(this.firstChoice == 0 ? 0 : 2, false) + (this.firstChoice == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
        // Reads buttonStates[2] or buttonStates[6], i.e. slot k << 1 for k = 1 or 3. A -1 there
        // shows the fixed label instead of describeKey for that slot.
        g.drawString(buttonStates[this.firstChoice == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeKey(this.firstChoice == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
        if (!this.hideTeams) {
            for (int i = 0; i < 3; ++i) {
                // teamRow 0 or 1 highlights a row. Any larger value lights the slider frames
                // instead, once per pass.
                if (this.teamRow <= 1) {
                    if (i == this.teamRow) {
                        buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                        for (int p = 0; p < 2; p++) {
                        	Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (p + 1 << 2) + (p + 1) * (Sprite.frames[117][0].height));
                        	Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (p + 1 << 2) + (p + 1) * (Sprite.frames[117][0].height));
                            if (this.teamRow == 0) {
                            	g.drawString("\u0110\u1ed9i xanh",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                            	g.drawString("\u0110\u1ed9i \u0111\u1ecf",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 8 + (2 * Sprite.frames[117][0].height), 0);
                            } else {
                            	g.drawString(describeKey(this.firstChoice == 0 ? 0 : 2, false) + (this.firstChoice == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                                g.drawString(buttonStates[this.firstChoice == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeKey(this.firstChoice == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
                            }
                        }
                    } else {
                        Sprite.frames[114][0].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
                        Sprite.frames[114][1].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
                    }
                }
            }

        } else {
            // hideTeams layout: prevX picks the row and cameraY the marked entry.
            for (int i = 0; i < 2; ++i) {
                if (i == this.prevX) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                }
                if (i == this.cameraY) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.prevX) * (Sprite.frames[119][1].height >> 1) + this.prevX * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.prevX) * (Sprite.frames[119][1].height >> 1) + this.prevX * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.prevX) * (Sprite.frames[119][1].height >> 1) + this.prevX * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.prevX) * (Sprite.frames[119][1].height >> 1) + this.prevX * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                }
                if (this.teamRow == 0) {
                	g.drawString("\u0110\u1ed9i xanh",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                	g.drawString("\u0110\u1ed9i \u0111\u1ecf", (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 8 + (2 * Sprite.frames[117][0].height), 0);
                } else {
                	g.drawString(describeKey(this.firstChoice == 0 ? 0 : 2, false) + (this.firstChoice == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                    g.drawString(buttonStates[this.firstChoice == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeKey(this.firstChoice == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
                }
            }

            Sprite.frames[114][0].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
            Sprite.frames[114][1].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);

        }
        buttonZxzzy.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZxzzy.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZdwsz.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZdwsz.width >> 1), (buttonXk0.height) + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        sliderSprite.draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + 20, 2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 20);
        g.translate(0, 20);
        break;
      case 36:
        {
          g.setColor(851712);
          // Page counter: introIndex + 1 over angle.
          g.drawString("Gi\u1edbi thi\u1ec7u<" + (this.introIndex + 1) + "/" + this.angle + ">", screenWidth >> 1, 10, 17);
          g.drawLine(screenWidth >> 3, 32, 7 * (screenWidth >> 3), 32);
          this.currentFont = font;
          g.setFont(this.currentFont);
          // Java evaluates this left to right as ((introIndex * 145) / fontHeight) * fontHeight,
          // so each page scrolls by a whole number of lines that fit in 145 px. With a 16 px font,
          // 145 / 16 = 9 lines, so page 1 scrolls 144 px and textTop = 50 - 144 + 5 = -89.
          int textTop = 50 - this.introIndex * 145 / font.getHeight() * font.getHeight() + 5;
          // Same rounding: 72 px is cut down to whole lines, giving 64 with a 16 px font.
          int blockSize = 72 / font.getHeight() * font.getHeight();
          // The text window starts at x 57, y 50 and is 200 px wide, the same width the hints are
          // wrapped to below. Its height is one line more than a page step, e.g. (9 + 1) * 16 =
          // 160 px.
          g.setClip(57, 50, 200, (145 / font.getHeight() + 1) * font.getHeight());
          if (this.currentPos == 0) {
              int length = wrapText(this.deathmatchHint, 200, font, '\n').length;
              drawWrappedText(g, 57, textTop, blockSize, blockSize, wrapText(this.deathmatchHint, 200, font, '\n'));
              // Legend items are placed from textTop + blockSize + lines * boldFont height - 70,
              // so they scroll with the text.
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 5);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 15);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * boldFont.getHeight() - 70 + 7);
              Sprite.frames[0][4].draw(g, 94, textTop + blockSize + length * boldFont.getHeight() - 70 + 7);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * boldFont.getHeight() - 70 + 17);
              Sprite.frames[0][2].draw(g, 94, textTop + blockSize + length * boldFont.getHeight() - 70 + 17);
              g.drawString("Gi\u1ebft", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 5, 0);
              // Each branch restores the full clip. With currentPos outside 0 to 2, the text clip
              // stays on until the reset after the frame below.
              g.setClip(0, 0, screenWidth, screenHeight);
          } else if (this.currentPos == 1) {
              int length = wrapText(this.captureHint, 200, font, '\n').length;
              drawWrappedText(g, 57, textTop, blockSize, blockSize, wrapText(this.captureHint, 200, font, '\n'));
              Sprite.frames[36][0].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 5);
              Sprite.frames[36][1].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 45);
              g.drawString("C\u1edd \u0111\u1ecf", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 20, 0);
              g.drawString("\u84dd\u65b9\u65d7\u5e1c", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 60, 0);
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 85);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 95);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * boldFont.getHeight() - 70 + 87);
              Sprite.frames[0][4].draw(g, 94, textTop + blockSize + length * boldFont.getHeight() - 70 + 87);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * boldFont.getHeight() - 70 + 97);
              Sprite.frames[0][2].draw(g, 94, textTop + blockSize + length * boldFont.getHeight() - 70 + 97);
              g.drawString("S\u1ed1 c\u1edd", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 90, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
          } else if (this.currentPos == 2) {
              int length = wrapText(this.resourceHint, 200, font, '\n').length;
              drawWrappedText(g, 57, textTop, blockSize, blockSize, wrapText(this.resourceHint, 200, font, '\n'));
              Sprite.frames[56][1].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 5);
              Sprite.frames[56][2].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 25);
              Sprite.frames[56][3].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 45);
              g.drawString("\u672a\u5360\u8d44\u6e90", 109, textTop + blockSize + length * boldFont.getHeight() - 70, 0);
              g.drawString("Ngu\u1ed3n l\u1ef1c b\u00ean \u0111\u1ecf", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 20, 0);
              g.drawString("\u84dd\u65b9\u8d44\u6e90", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 40, 0);
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 65);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * boldFont.getHeight() - 70 + 75);
              Sprite.frames[0][2].draw(g, 78, textTop + blockSize + length * boldFont.getHeight() - 70 + 67);
              Sprite.frames[0][3].draw(g, 84, textTop + blockSize + length * boldFont.getHeight() - 70 + 67);
              Sprite.frames[0][7].draw(g, 90, textTop + blockSize + length * boldFont.getHeight() - 70 + 67);
              Sprite.frames[0][5].draw(g, 96, textTop + blockSize + length * boldFont.getHeight() - 70 + 67);
              Sprite.frames[0][3].draw(g, 78, textTop + blockSize + length * boldFont.getHeight() - 70 + 77);
              Sprite.frames[0][0].draw(g, 84, textTop + blockSize + length * boldFont.getHeight() - 70 + 77);
              Sprite.frames[0][2].draw(g, 90, textTop + blockSize + length * boldFont.getHeight() - 70 + 77);
              Sprite.frames[0][5].draw(g, 96, textTop + blockSize + length * boldFont.getHeight() - 70 + 77);
              g.drawString("\u8d44\u6e90\u6570\u91cf", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 70, 0);
              Sprite.frames[29][0].draw(g, 67, textTop + blockSize + length * boldFont.getHeight() - 70 + 105);
              Sprite.frames[29][1].draw(g, 73, textTop + blockSize + length * boldFont.getHeight() - 70 + 105);
              Sprite.frames[29][2].draw(g, 79, textTop + blockSize + length * boldFont.getHeight() - 70 + 105);
              g.drawString("N\u1eafm l\u1ea5y t\u00ecnh h\u00ecnh", 109, textTop + blockSize + length * boldFont.getHeight() - 70 + 95, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
          }
          // Tile counts as in case 1, divided by the width of frames[113][0]. The span is 3 *
          // (screenWidth >> 3) plus the corner width difference, e.g. 90 px plus that difference
          // on a 240 px screen.
          int frameColumns = (-(screenWidth >> 3) + 4 * (screenWidth >> 3) + Sprite.frames[111][0].width - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
          int frameRows = (Sprite.frames[111][0].height - Sprite.frames[112][1].height + 100 + 20 - 50 - Sprite.frames[113][0].height) / Sprite.frames[113][0].width;
          // The frame is drawn 10 px right and 20 px down; the translate after the loops reverses
          // it.
          g.translate(10, 20);
          Sprite.frames[111][0].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100);
          Sprite.frames[111][1].draw(g, 4 * (screenWidth >> 3) + Sprite.frames[111][0].width, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + Sprite.frames[111][0].height);
          Sprite.frames[112][0].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width, (screenHeight >> 1) - 100 + Sprite.frames[113][0].height);
          Sprite.frames[112][1].draw(g, screenWidth >> 3, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height - Sprite.frames[113][0].height);
          for (int n = 0; n <= frameColumns; ++n) {
              Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[111][0].width + n * 10, (screenHeight >> 1) - 100 + (Sprite.frames[112][1].height >> 1));
              Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[112][0].width - 5 + n * 10, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
          }
          for (int n = 0; n <= frameRows; ++n) {
              Sprite.frames[113][1].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height, (screenHeight >> 1) - 100 + Sprite.frames[113][0].height + Sprite.frames[112][0].height + n * 10);
              Sprite.frames[113][1].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100 + Sprite.frames[111][0].height + n * 10);
          }
          g.translate(-10, -20);
          g.setClip(0, 0, screenWidth, screenHeight);
          break;
        }
      }
    // Only the row list moves drawY, so lastY2 is the y just past the last row whatever focusId
    // drew.
    this.lastY2 = drawY;
  }
}
