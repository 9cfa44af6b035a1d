import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//s -2: loading

public class GameScreen implements Runnable, CommandListener {

    /**
     * paint draws states -3, -2, -1, 2 and 3; any other value draws only the overlay buttons.
     */
    public byte state = -1;
    public static Sprite menuBackground;
    private short[] particleX;
    private byte[] inputBuffer2;
    private boolean exitPending;
    public boolean atTitle;
    private static Image cursorImage2;
    private byte focusId = -1;
    private int lastY2;
    private boolean hardMode;
    private int alphaA;
    private int alphaB;
    private String chatText = "";
    private char cursorChar = ' ';
    private int textX;
    private byte[] packetBuffer;
    private int lineIndex;
    private boolean isHostLocal;
    private int lineHeight;
    private int[] blockX;
    private int[] blockY;
    private int[] blockPhase;
    private int[] blockDelay;
    private int[] blockTimer;
    private int cols;
    private int menuTargetX;
    int animStep;
    private int scrollOffset;
    private int maxScroll;
    private long lastActionTime;
    private Image buttonImage;
    private Image loadingImageB;
    private static int lastX;
    private static int lastY;
    
    private int choice;
    private int frameIndex2;
    private static boolean soundEnabled = true;
    private static boolean graphicsReady = true;
    public static final Font font;
    public static final Font boldFont;
    private static byte[] saveData;
    private static byte mode;
    private static Sprite buttonSure;
    private static Sprite backButton;
    static boolean paused;
    private static boolean dirty;
    private Image[] buttonImages;
    private int frameCounter;
    private static int frameTotal;
    private static long[] bestTimesA;
    private static long[] bestTimesB;
    public static Display app;
    private static byte levelFlags;
    private static Sprite backgroundImage;
    public static boolean blinkState;
    private static boolean isTutorial;
    private static boolean isMuted;
    private static boolean backVisible;
    private boolean hasFocus;
   
    /**
     * Draws the piece for the current animStep, centred vertically on y. Frame set 90 equals 0x5a,
     * whose width stepSlide uses to park the side pieces.
     */
    protected final void paintSlide(Graphics g, int y) {
        switch (animStep) {
            case 0:
            Sprite sprLeft = Sprite.frames[90][1];
            sprLeft.draw(g, cols, y - (sprLeft.height >> 1));
            Sprite sprRight = Sprite.frames[90][0];
            sprRight.draw(g, menuTargetX, y - (sprRight.height >> 1));
            break;
            case 1:
            case 2:
            Sprite sprTopSlash = Sprite.frames[0x5b][0];
            sprTopSlash.draw(g, Display.width - sprTopSlash.width, y - (sprTopSlash.height >> 1));
            Sprite sprBottomSlash = Sprite.frames[0x5b][1];
            sprBottomSlash.draw(g, 0, y - (sprBottomSlash.height >> 1));
            break;
            case 3:
            case 4:/*
                horizontal line animation */
            case 5:/*
                box expand animation */
            case 6:/*
                slide fully open */
            if (animStep == 4) {
                g.setColor(0x35ff11);
                // Shift binds looser than minus and plus, so this spans (width - scrollOffset) / 2
                // to (width + scrollOffset) / 2: a line of length scrollOffset centred on screen.
                // For example, width 240 and offset 152 give 44 to 196.
                g.drawLine(Display.width - scrollOffset >> 1, y, Display.width + scrollOffset >> 1, y);
            } else if (animStep == 5) {
                g.setColor(0x062013);
                // The box is 80 px wider than the line and centred the same way: with width 240
                // and offset 152 it starts at x 4 and is 232 wide. Its height maxScroll is centred
                // on y.
                g.fillRect(-80 + (Display.width - scrollOffset) >> 1, y - (maxScroll >> 1), scrollOffset + 80, maxScroll);
            } else if (animStep == 6) {
                Sprite leftBox = Sprite.frames[0x5e][0];
                // Both halves share one x; the first sits just above y and the second starts at y.
                leftBox.draw(g, -80 + (Display.width - scrollOffset) >> 1, y - leftBox.height);
                Sprite rightBox = Sprite.frames[0x5e][1];
                rightBox.draw(g, -80 + (Display.width - scrollOffset) >> 1, y);
            }/* paint slash item */
            Sprite sprSlashLeft = Sprite.frames[0x5d][0];
            int slashWidth = sprSlashLeft.width;
            sprSlashLeft.draw(g, Display.width - sprSlashLeft.width, y - (sprSlashLeft.height >> 1));
            Sprite sprSlashRight = Sprite.frames[0x5d][1];
            sprSlashRight.draw(g, 0, y - (sprSlashRight.height >> 1));
            // The cross pieces are set 3 px into the slash pieces, measured from the slash width.
            Sprite sprCrossLeft = Sprite.frames[0x5c][0];
            sprCrossLeft.draw(g, Display.width - sprCrossLeft.width - slashWidth + 3, y - (sprCrossLeft.height >> 1));
            Sprite sprCrossRight = Sprite.frames[0x5c][1];
            sprCrossRight.draw(g, slashWidth - 3, y - (sprCrossRight.height >> 1));
            break;
            default:
            break;
            
        }
    }

    /**
     * Places blocks 40 px apart, all starting off screen. The first sits just left of x 0 by the
     * sprite width, and each next one is 40 px further left; y starts at Display.width and grows
     * by 40.
     */
    private void initBlocks(boolean autoSpawn, boolean isPlayerTurn, boolean isHardMode, int count) {
        this.blockX = new int[count];
        this.blockY = new int[count];
        this.blockPhase = new int[count];
        this.blockTimer = new int[count];
        this.blockDelay = new int[count];
        
        for (int i = 0; i < count; i++) {
            this.blockX[i] = -Sprite.frames[0x58][0].width - i * 40;
            this.blockY[i] = Display.width + i * 40;
        }
        for (int i = 0; i < count; i++) {
            this.blockPhase[i] = 0;
            this.blockTimer[i] = 0;
            this.blockDelay[i] = 0;
        }
        
        soundEnabled = true;
        graphicsReady = true;
    }

    /**
     * Advances the open/close animation by one step per call and returns true when it ends.
     * Opening ends at animStep 6; closing ends when the side pieces are fully off screen in step
     * 0. Steps 2 and 3 wait over 100 ms each, while the other steps move a fixed amount per call,
     * so their speed follows the call rate.
     */
    protected final boolean stepSlide(boolean directionOut) {
        long currentTime = System.currentTimeMillis();
        if (this.lastActionTime == 0L) {
            this.lastActionTime = currentTime;
        }
        
        if (directionOut) {
             if (cols < 0) {
                cols += 6;
            }
            if (menuTargetX > Display.width - Sprite.frames[0x5a][0].width) {
                menuTargetX -= 6;
            }
            // Moving 6 px at a time can overshoot, so both pieces are snapped to their exact
            // targets; without this cols could skip past 0 and the check below would never pass.
            if (cols > 0) {
                cols = 0;
            }
            if (menuTargetX < Display.width - Sprite.frames[0x5a][0].width) {
                menuTargetX = Display.width - Sprite.frames[0x5a][0].width;
            }
            if (cols != 0) {
                return false;
            }
            
            switch (animStep) {
                case 0:
                // Opening jumps from 0 straight to 2; step 1 is skipped in both directions.
                animStep += 2;
                break;
                
                case 1:
                case 2:
                case 3:
                    if (currentTime - this.lastActionTime > 100L) {
                        animStep++;
                        this.lastActionTime = currentTime;
                    }
                break;
                
                case 4:
                    // Starting from 0 the width grows 0, 8, ..., 144, 152 and stops at 152, the
                    // first value not below 146.
                    if (scrollOffset < 146) {
                        scrollOffset += 8;
                        break;
                    }
                    animStep++;
                    break;
                case 5:
                    // Grows 0, 6, ..., 84, 90; the box height settles at 90.
                    if (maxScroll < 86) {
                        maxScroll += 6;
                        break;
                    }
                    animStep++;
                    break;
                
            }
            
            if (animStep == 6) {
                return true;
            }
            return false;
        }
        
        // Closing runs the steps in reverse: 6, 5, 4, 3, 2, then 0.
        switch (animStep) {
            case 0:
                if (cols > -Sprite.frames[0x5a][0].width) {
                    cols -= 6;
                }
                if (menuTargetX < Display.width) {
                    menuTargetX += 6;
                }
                if (menuTargetX < Display.width) {
                    return false;
                }
                return true;
            
            case 2:
                if (currentTime - this.lastActionTime > 100L) {
                    animStep -= 2;
                    this.lastActionTime = currentTime;
                }
                return false;
            case 3:
                if (currentTime - this.lastActionTime > 100L) {
                    animStep--;
                    this.lastActionTime = currentTime;
                }
                return false;
            
            case 4:
                if (scrollOffset > 0) {
                    scrollOffset -= 8;
                    return false;
                }
                // Snaps to 0 in case the 8 px steps went below zero, then drops to step 3 below
                // the switch.
                scrollOffset = 0;
                
                break;
            case 5:
                if (maxScroll > 0) {
                    maxScroll -= 6;
                    return false;
                }
                maxScroll = 0;
                
                break;
            // Step 6 only steps back to 5, so closing retraces the opening.
            case 6:
                break;
            default:
                return false;
        }
        
        animStep--;
        return false;
    }

    /**
     * Parks both side pieces just off screen, the same positions closing ends at, and zeroes the
     * line and box sizes so the next opening starts from scratch. The flag is not read.
     */
    protected final void resetSlide(boolean unused) {
        cols = -Sprite.frames[0x5a][0].width;
        menuTargetX = Display.width;
        animStep = 0;
        scrollOffset = 0;
        maxScroll = 0;
        isEnabled = true;
    }

    /**
     * Each byte of inputBuffer2 picks a frame through saveData, with 0 picking the last entry and
     * larger values moving toward the first. With 15 as the last index, value 64 gives 15 -
     * 64*15/128 = 8. particleX holds an x, y pair per byte, so it needs twice as many entries, and
     * saveData needs at least one.
     */
    public final void paintWaves(Graphics g) {
        int maxIndex = saveData.length - 1;
        for (int i = 0; i < inputBuffer2.length; i++) {
            int frameIndex = saveData[maxIndex - inputBuffer2[i] * maxIndex / 128];
            Sprite waveSprite = Sprite.frames[0x31][frameIndex];
            int x = particleX[i << 1];
            int y = particleX[(i << 1) + 1];
            waveSprite.draw(g, x, y);
        }
    }

    /**
     * With mode 0 and not at the title, only cursorImage2 is drawn. Otherwise menuFrame with
     * soft-key labels is used when present, else the lazily loaded menu background.
     */
    public final void paintMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (mode == 0) {
            if (!this.atTitle) {
                g.drawImage(cursorImage2, 0, 0, 0);
                return;
            }
            if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                // The previous colour is restored so callers keep drawing in their own colour.
                int oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                if (focusId != 11) {
                    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the labels in the
                    // soft-key corners.
                    g.drawString("Xác \u0111\u1ecbnh", 2, screenHeight - 2, 36);
                }
                g.drawString("Trở lại", screenWidth - 2, screenHeight - 2, 40);
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) {
                    menuBackground = new Sprite("menu_bg.png");
                }
                menuBackground.draw(g, 0, 0);
            }
        } else {
            if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                int oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                if (focusId != 11) {
                    g.drawString("Xác \u0111\u1ecbnh", 2, screenHeight - 2, 36);
                }
                if (focusId != 16) {
                    g.drawString("Trở lại", screenWidth - 2, screenHeight - 2, 40);
                
                }
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) {
                    menuBackground = new Sprite("menu_bg.png");
                }
                menuBackground.draw(g, 0, 0);
            }
        }
    }

    /**
     * The clip box is 70 by 105. Text starts 105 px below y, at the clip's bottom edge, so raising
     * offsetY scrolls lines up into view. Line spacing comes from the small proportional font;
     * linesToDraw and lineHeight are not read. The clip is reset to the full screen afterward.
     */
    private static void drawScrollText(Graphics g, int x, int y, int linesToDraw, int lineHeight, int offsetY, String[] lines) {
        g.setClip(x, y, 70, 105);
        for (int i = 0; i < lines.length; i++) {
            Font f = Font.getFont(64, 0, 8);
            g.drawString(lines[i], x, y - offsetY + 105 + i * f.getHeight(), 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawTextLines(Graphics g, int x, int y, int startY, int scrollOffset, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            Font f = Font.getFont(64, 0, 8);
            g.drawString(lines[i], 57, y - scrollOffset + startY + i * f.getHeight(), 0);
        }
    }

    /**
     * dirty2 hands the whole frame to currentMenu, skipping the overlays too. States that return
     * early below also skip the overlay buttons.
     */
    public void paint(Graphics g) {
        if (dirty2) {
            currentMenu.paint(g);
            return;
        }

        g.setFont(font);
        int screenCenterX = screenWidth >> 1;
        int screenCenterY = screenHeight >> 1;

        switch (state) {
            case -3:
                int textY = screenHeight - font.getHeight() - 10;
                menuBackground.paint(g);
                
                if (isHostLocal) {
                    int blue = alphaB;
                    // Channels scale by value/256, so 255 gives 254 at most; alphaA 128 gives red
                    // and green 127 and blue 25.
                    int targetRed = (255 * blue) >> 8;
                    int targetGreen = (255 * blue) >> 8;
                    int targetBlue = (51 * blue) >> 8;
                    int textRed = (255 * alphaA) >> 8;
                    int textGreen = (255 * alphaA) >> 8;
                    int textBlue = (51 * alphaA) >> 8;
                    g.setColor(textRed, textGreen, textBlue);
                    g.drawString(chatText, textX, screenCenterY - 1, 20);
                    g.setColor(targetRed, targetGreen, targetBlue);
                    // The cursor character is placed right after the text, using the text's pixel
                    // width.
                    g.drawString(cursorChar + "", textX + font.stringWidth(chatText), screenCenterY - 1, 20);
                    // The icon is shown only while alphaA is between 1 and 253, lineIndex is in
                    // range, and its entry is not -1.
                    if (alphaA <= 253 && alphaA != 0 && lineIndex < packetBuffer.length && packetBuffer[lineIndex] != -1) {
                        Sprite lineSprite = Sprite.frames[12 + packetBuffer[lineIndex] % Sprite.iconCount][0];
                        // The icon slides from the right edge at alphaA 0 toward the left. With
                        // width 240, sprite width 16 and alphaA 128, x is 240 - 128 = 112.
                        int lineX = screenWidth - (((screenWidth + lineSprite.width) * alphaA) >> 8);
                        int lineY = (screenHeight >> 1) + (lineHeight << 1);
                        lineSprite.draw(g, lineX, lineY);
                    }
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.drawLine(0, textY, screenWidth, textY);
                // MIDP setColor ignores the top byte, so this is the same as 0x551155.
                g.setColor(0xFF551155);
                g.fillRect(0, textY + 1, screenWidth, screenHeight - textY);
                
                if (blinkState) {
                    String message = Localizer.replace(Localizer.get(0xE3), "%B", Localizer.get(0xEE));
                    g.setColor(0);
                    // A black copy offset one pixel left and down gives the white text a shadow.
                    g.drawString(message, screenCenterX - 1, textY + 4 - 1, 0x11);
                    g.setColor(0xFFFFFF);
                    g.drawString(message, screenCenterX, textY + 3 - 1, 0x11);
                }
                break;

            case -2:
                // Each splash image shows for 40 paint calls, so its duration follows the repaint
                // rate. Only three images are handled, so counts past 120 draw nothing.
                if (frameTotal > 0 && frameCounter < frameTotal * 40) {
                    frameCounter++;
                    if (frameCounter <= 40) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[0], screenWidth - buttonImages[0].getWidth() >> 1, screenHeight - buttonImages[0].getHeight() >> 1, 0);
                    } else if (frameCounter <= 80) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() >> 1, screenHeight - buttonImages[1].getHeight() >> 1, 0);
                    } else if (frameCounter <= 120) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[2], screenWidth - buttonImages[2].getWidth() >> 1, screenHeight - buttonImages[2].getHeight() >> 1, 0);
                    }
                } else if (paused) {
                    drawMenu(g);
                } else if (dirty) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.drawString("Bạn có muốn xem giới thiệu？", screenWidth >> 1, screenHeight >> 1, 0x11);
                    g.drawString("xác nhận", 2, screenHeight - 2, 36);
                    g.drawString("không", screenWidth - 2, screenHeight - 2, 40);
                } else {
                    if (buttonImage == null) {
                        // The first pass only loads the two loading images and drops the splash
                        // images; nothing else is drawn this frame. If loading fails, buttonImage
                        // stays null and loading is retried next frame.
                        try {
                            buttonImage = Image.createImage("/ld0.png");
                            loadingImageB = Image.createImage("/ld1.png");
                            for (int i = 0; i < frameTotal; i++) {
                                buttonImages[i] = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (menuBackground == null) {
                            menuBackground = new Sprite("menu_bg.png");
                        }
                        menuBackground.draw(g, 0, 0);
                        g.drawImage(buttonImage, 0, screenHeight - buttonImage.getHeight() - 48 - 5, 0);
                        g.drawImage(loadingImageB, lastX * 10 - lastY, screenHeight - 82 + 9 - 5, 0);
                        g.drawImage(loadingImageB, 240 - lastX * 10 + lastY, screenHeight - 54 + 2 - 5, 0);
                        if (lastX * 10 - lastY >= 240) {
                            lastY = lastX * 10 - lastY + 240;
                        }
                    }
                    g.setColor(0xFF0000);
                    int progress = lastX;
                    g.setColor(0xFF66);
                    // Shows lastX * 5 / 4, minus 1 above 75: 75 gives 93, 76 gives 94 and 80 gives
                    // 99.
                    g.drawString("" + Display.loadingLabel + (((progress * 5) >> 2) + ((progress > 75) ? -1 : 0)) + "%", screenWidth >> 1, screenHeight - 75, 17);/*
                    ve loading */
                    if (lastX < 80) {
                        lastX++;
                    } else {
                        Display app2 = app;
                        GameScreen newState = new GameScreen((byte) -1, (byte) 0);
                        app2.currentScreen = newState;
                    }
                }
                break;

            case -1:
                if (exitPending) {
                    if (isTutorial) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        Sprite s = Sprite.frames[0x35][0];
                        s.draw(g, screenWidth - s.width >> 1, screenHeight - s.height >> 1);
                        if (blinkState) {
                            g.setColor(0xFFFFFF);
                        }
                        return;
                    }
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    backgroundImage.draw(g, screenWidth - backgroundImage.width >> 1, screenHeight - backgroundImage.height >> 1);
                    return;
                }
            break;
            
            case 2:
                if (!hasFocus) {
                    return;
                }
                if (focusId == 18) {
                    paintMenu(g);
                    g.setColor(MathUtil.colors[hardMode ? 0 : 1]);
                    int yPos = lastY2;
                    // Ten rows share the height from lastY2 down to the bottom of the screen;
                    // bestTimes needs at least ten entries.
                    int lineHeight = (screenHeight - yPos) / 10;
                    String timeStr;
                    long[] bestTimes;
                    int labelX = (screenWidth - 70 >> 1) - 4;
                    bestTimes = hardMode ? bestTimesB : bestTimesA;
                    boolean drawSprite = false;
                    
                    int i = 0;
                    while (i < 10) {
                        // Ranks are padded to two digits: 01 to 10.
                        timeStr = "" + ((long) (i + 1));
                        
                        if (timeStr.length() < 2) {
                            timeStr = "0" + timeStr;
                        }

                        g.setColor(0);
                        int bgColor = drawSprite ? 0xFF121C46 : 0x733F84;
                        g.setColor(bgColor);
                        // Toggled before the test, so the first row uses frame set 9 and rows
                        // alternate from there.
                        drawSprite = !drawSprite;

                        if (drawSprite) {
                            Sprite.frames[9][0].draw(g, (screenWidth >> 1) - Sprite.frames[0x5][0].width, yPos - 3);
                            Sprite.frames[9][1].draw(g, (screenWidth >> 1), yPos - 3);
                        } else {
                            Sprite.frames[0x5][0].draw(g, (screenWidth >> 1) - Sprite.frames[0x5][0].width, yPos - 3);
                            Sprite.frames[0x5][1].draw(g, (screenWidth >> 1), yPos - 3);
                        }

                        Sprite.drawText(g, ":" + timeStr + ":", labelX, yPos, 0);
                        Sprite.drawText(g, "" + bestTimes[i], labelX + 35, yPos, 8);
                        yPos += lineHeight;
                        i++;
                    }
                } else {
                    paintMenu(g);
                    // Waves are clipped 16 px inside each screen edge; the full clip is restored
                    // afterward.
                    g.setClip(16, 16, screenWidth - 32, screenHeight - 32);
                    paintWaves(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                paintScreen(g);
                break;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, Display.width, Display.height);
                g.setColor(0xFFFFFF);
                String[] wrappedText = wrapText(AppConfig.noticeText, Display.width, boldFont, (char) 10);
                for (int i = 0; i < wrappedText.length; i++) {
                    g.drawString(wrappedText[i], Display.width >> 1,
                            (Display.height >> 1) - 20 + i * Font.getFont(64, 0, 8).getHeight(), 17);
                }
                g.drawString("Truy c\u1eadp", 3, Display.height - 3, 36);
                g.drawString("R\u1eddi kh\u1ecfi", Display.width - 3, Display.height - 3, 40);
            break;
            default:
            break;
            
        }
        if (isMuted) {
            // The clip is reset because earlier drawing may have narrowed it; it extends 30 px
            // below screenHeight.
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            if (buttonSure == null) {
                buttonSure = new Sprite("sure.png");
            }
            buttonSure.draw(g, 2, screenHeight - buttonSure.height - 2);
        }
        
        if (backVisible) {
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            if (backButton == null) {
                backButton = new Sprite("back.png");
            }
            backButton.draw(g, screenWidth - backButton.width - 2, screenHeight - backButton.height - 2);
        }
        
    }

    static {
        
        // Both fonts are bold and small; font uses the system face and boldFont the proportional
        // face.
        font = Font.getFont(0, 1, 8);/*
        1 to dam */
        boldFont = Font.getFont(64, 1, 8);
    }
    
    public static AppConfig activeView;
    public static AppConfig currentMenu;
    public boolean dirty2;
    
    public static int screenWidth;
    public static int screenHeight;
    
    public static boolean isEnabled;
    
}
