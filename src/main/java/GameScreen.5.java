import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class GameScreen implements Runnable, CommandListener {
    public static final Font font;
    public static AppConfig activeView;
    public static AppConfig altScreen;
    public static Display app;
    public static int gameFlags;
    public static boolean cheatInvincible = false;
    public static boolean cheatUnlockAll = false;
    public static boolean exitRequested = false;
    public static int screenWidth;
    public static int screenHeight;
    public static byte aiLevel;
    public static Sprite menuBackground;

    private static final int[] keyCodes;
    private static final String[] cheatCodes;
    private static boolean needsRedraw;
    private static boolean cheatDebugFlag = false;
    private static byte[] saveData;
    private static byte[] itemIconIndex;
    private static int[] indexTable;
    private static int[] detailTextIds;
    private static Sprite activeItem;
    private static String levelCode;
    private static byte hintIndex;
    private static byte buttonIndex;
    private static byte cancelIndex;
    private static byte keyDownState;
    private static byte selectedIndex;
    private static TextBox inputBox;
    private static boolean hasCustomName;
    private static Command okCommand;
    private static byte aiMode;
    private static boolean debugMode;
    private static Sprite buttonXk0;
    private static Sprite buttonZylsz;
    private static Sprite bossSprite;
    private static Sprite bulletSprite;
    private static Sprite buttonZ2ylsz;
    private static Sprite buttonXk1;
    private static Sprite buttonZsltj;
    private static Sprite buttonZsjsz;
    private static String enteredName;
    private static String currentTitle;
    private static Sprite buttonSure;
    private static Sprite backButton;
    private static Localizer headNodeB;
    private static Localizer headNodeA;
    private static Image logoImage;
    private static boolean hasProfile;
    private static int cursorCol;
    private static int animFrame;
    static boolean paused;
    static int savedRowSecond;
    private static boolean dirty;
    private static int counter = 0;
    private static int counter2;
    private int frameIndex2;
    private static boolean soundEnabled = true;
    private static StringBuffer inputBuffer;
    private Sprite[] allySprites;
    private String[] itemTexts;
    private String[][] detailTexts;
    private Sprite[] iconImages;
    private int[] alphaValues;
    private int textWidth;
    private int itemCount2;
    private int cursor;
    private int pageCount;
    private int pageIndex;
    private String pageTitle;
    private static int delayMs = 200;

    private void refreshState() {
        if(hasProfile) {
            this.initMenu((byte)0, false);
        } else {
            this.initMenu((byte)17, true);
        }

        if(hasProfile) {
            needsRedraw = true;
        }

    }

    private void buildLabels() {
        // Both walks start at the node after each head, so the heads hold no entry of their own.
        // Both lists need more than selectedIndex entries past the head, or the walk reaches null.
        Localizer titleNode = headNodeA.next;
        Localizer detailNode = headNodeB.next;
        int steps = 0;

        // Walk both lists up to the selected entry.
        for(aiLevel = aiMode; steps != selectedIndex; aiLevel = (byte)(aiLevel + 1)) {
            titleNode = titleNode.next;
            detailNode = detailNode.next;
            ++steps;
        }

        // After the walk, aiLevel equals aiMode + selectedIndex, kept in a byte. The detail text
        // is wrapped to textWidth in the shared font.
        this.itemTexts[buttonIndex] = (String)titleNode.text;
        this.detailTexts[cancelIndex] = Localizer.wrapLines((String)detailNode.text, this.textWidth, font);
    }

    private void updatePageTitle() {
        if(this.pageCount > 1) {
            // pageIndex is zero-based, so page 0 of 3 shows "<<  title 1/3  >>". A single page
            // shows the bare title.
            this.itemTexts[hintIndex] = "<<  " + this.pageTitle + ' ' + (this.pageIndex + 1) + "/" + this.pageCount + "  >>";
        } else {
            this.itemTexts[hintIndex] = this.pageTitle;
        }

    }

    public static String getPlayerLabel(boolean markPlayer) {
        String suffix = "";
        if(markPlayer) {
            suffix = "(Người chơi)";
        }

        // Without a custom name, the label comes from localized string 144 + gameFlags. In both
        // cases the suffix is added only when markPlayer is set.
        return hasCustomName?levelCode + suffix:Localizer.localize(144 + gameFlags) + suffix;
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            levelCode = inputBox.getString();
            // An empty entry is stored as "?" but flagged as not custom, so getPlayerLabel falls
            // back to the localized name.
            if(levelCode.length() == 0) {
                levelCode = "?";
                hasCustomName = false;
            } else {
                hasCustomName = true;
            }

            this.initMenu((byte)13, true);
        } else if(command == null) {
            enteredName = inputBox.getString();
        } else if(command == null) {
            currentTitle = inputBox.getString();
        }

        // Pending keys are cleared before repainting, so the next screen starts with no input.
        Display.keyState = 0;
        app.repaint();
    }

    private void updateItemLabels() {
        this.itemTexts[hintIndex] = Localizer.localize(indexTable[gameFlags]);
        this.iconImages[cancelIndex] = this.allySprites[itemIconIndex[gameFlags]];
        this.detailTexts[keyDownState] = Localizer.wrapLines(Localizer.localize(detailTextIds[gameFlags]), this.textWidth, font);
    }

    /**
     * Moves value toward target by step without overshooting, e.g. 250 toward 255 by 10 gives 255.
     * An equal value is returned unchanged. step must be positive, or value never reaches target.
     */
    private static int stepTowards(int value, int target, int step) {
        if(value < target) {
            value += step;
            if(value > target) {
                value = target;
            }
        } else if(value > target) {
            value -= step;
            if(value < target) {
                value = target;
            }
        }

        return value;
    }

    // Items fade out with their distance from the cursor.
    private void updateAlphas(boolean immediate) {
        for(int index = 0; index < this.itemCount2; ++index) {
            int current = this.alphaValues[index];
            int target;
            if(index == this.cursor) {
                target = 255;
            } else {
                // Alpha drops by 50 for each step of distance from the cursor. Two items away
                // gives 255 - 100 = 155; six away gives -45, which is clamped to 0 below.
                target = 255 - MathUtil.abs(index - this.cursor) * 50;
            }

            if(target < 0) {
                target = 0;
            }

            int alpha;
            // Without immediate, each call moves at most 10 toward the target, so a full fade from
            // 0 to 255 takes 26 calls. With immediate, the value jumps straight to the target.
            if(!immediate) {
                alpha = stepTowards(current, target, 10);
            } else {
                alpha = target;
            }

            this.alphaValues[index] = alpha;
        }

    }

    /**
     * Two states share this key handling. While dirty is false, the player picks a column in one
     * of two rows. Once dirty is set, key 64 starts the intro cutscene and key 128 returns to
     * picking.
     */
    private static void handleInput() {
        if(!dirty) {
            if((Display.keyState & 2) != 0) {
                // Left and right wrap across columns 0 to 3, and each wrap also switches animFrame
                // between rows 0 and 1.
                if(cursorCol > 0) {
                    --cursorCol;
                } else {
                    if(animFrame == 0) {
                        animFrame = 1;
                    } else {
                        animFrame = 0;
                    }

                    cursorCol = 3;
                }
            } else if((Display.keyState & 4) != 0) {
                if(cursorCol < 3) {
                    ++cursorCol;
                } else {
                    if(animFrame == 0) {
                        animFrame = 1;
                    } else {
                        animFrame = 0;
                    }

                    cursorCol = 0;
                }
            } else if((Display.keyState & 32) != 0) {
                // Confirm stores the column for the current row: row 0 goes into counter2 and row
                // 1 into savedRowSecond.
                switch(animFrame) {
                    case 0:
                        counter2 = cursorCol;
                        break;
                    case 1:
                        savedRowSecond = cursorCol;
                        break;
                    default:
                        break;
                }

                if(Config.musicOn) {
                    // The playback position is the column times 30, e.g. column 3 starts at 90.
                    app.musicA.play(counter2 * 30, false);
                } else {
                    app.musicB.play(savedRowSecond * 30, false);
                }

                System.out.println("music_kaka = " + Config.musicOn);
            }

            // musicOn follows the active row on every call, so moving between rows changes which
            // music the next confirm plays.
            if(animFrame == 0) {
                Config.musicOn = true;
            } else {
                Config.musicOn = false;
            }

            if((Display.keyState & 64) != 0) {
                // Both keys reset the cursor to row 0, column 0 before leaving the picking state.
                animFrame = 0;
                cursorCol = 0;
                paused = false;
                dirty = true;
                Display.keyState = 0;
                return;
            }

            if((Display.keyState & 128) != 0) {
                animFrame = 0;
                cursorCol = 0;
                paused = false;
                dirty = true;
                Display.keyState = 0;
                return;
            }
        } else {
            if((Display.keyState & 64) != 0) {
                paused = false;
                dirty = false;
                app.activeScene = new IntroCutscene();
                app.sceneActive = true;
                Display.keyState = 0;
                return;
            }

            if((Display.keyState & 128) != 0) {
                paused = false;
                dirty = false;
                Display.keyState = 0;
                return;
            }
        }

        // Clearing here means a key is not handled again on the next call unless it is set anew.
        Display.keyState = 0;
        if(0 != 0) {
            int keyIndex = -1;

            for(int index = 0; index < keyCodes.length; ++index) {
                if(Display.keyState == keyCodes[index]) {
                    keyIndex = index;
                }
            }

            if(keyIndex != -1) {
                inputBuffer.append((char)(keyIndex + 48));
                Display.keyState = 0;
                int matched = 0;
                String typed = inputBuffer.toString();

                for(int codeIndex = 0; codeIndex < cheatCodes.length; ++codeIndex) {
                    if(typed.length() <= cheatCodes[codeIndex].length()) {
                        matched = 1;
                        if(typed.equals(cheatCodes[codeIndex])) {
                            if(codeIndex == 0) {
                                cheatInvincible = true;
                            } else if(codeIndex == 1) {
                                cheatDebugFlag = true;
                                debugMode = true;
                                loadLevelTables(true);
                            } else if(codeIndex == 2) {
                                cheatUnlockAll = true;
                            } else if(codeIndex == 3) {
                                exitRequested = true;
                            }
                        }
                    }
                }

                if(matched == 0) {
                    inputBuffer = new StringBuffer();
                }
            } else {
                inputBuffer = new StringBuffer();
            }
        }

    }

    private static void drawMenu(Graphics graphics) {
        int centerX = screenWidth >> 1;
        // A shared background takes priority. Otherwise menu_bg.png is loaded on first use and
        // kept in menuBackground.
        if(Sprite.background != null) {
            Sprite.background.draw(graphics, 0, 0);
        } else {
            if(menuBackground == null) {
                menuBackground = new Sprite("menu_bg.png");
            }

            menuBackground.draw(graphics, 0, 0);
        }

        buttonZylsz.draw(graphics, screenWidth - buttonZylsz.width >> 1, screenHeight - buttonZylsz.height - 10);
        graphics.setColor(851712);

        int row;
        int rowY;
        int column;
        int lineOffset;
        // The outer loop picks one of four option slots and the inner loop one of two groups. Each
        // slot sits one frame-117 height below the previous one.
        for(row = 0; row < 4; ++row) {
            for(column = 0; column < 2; ++column) {
                lineOffset = 5 + row * 20;
                // Group y is half the height of frame 119 per step, plus one button height for the
                // second group. A height of 40 puts group 0 at 60 and group 1 at 80 +
                // buttonXk0.height.
                rowY = (column + 3) * (Sprite.frames[119][1].height >> 1) + column * buttonXk0.height;
                graphics.drawLine(screenWidth >> 2, lineOffset + rowY, 3 * (screenWidth >> 2), lineOffset + rowY);
                Sprite.frames[116][0].draw(graphics, (screenWidth >> 1) + 10, rowY - (Sprite.frames[117][0].height >> 1) + 8 + row * Sprite.frames[117][0].height);
                Sprite.frames[116][1].draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, rowY - (Sprite.frames[117][0].height >> 1) + 8 + row * Sprite.frames[117][0].height);
            }
        }

        for(row = 0; row < 2; ++row) {
            rowY = (row + 3) * (Sprite.frames[119][1].height >> 1) + row * buttonXk0.height;
            buttonXk0.draw(graphics, (screenWidth >> 1) - buttonXk0.width, rowY);
        }

        // Frame 118 marks the confirmed column of each group: counter2 in the first group,
        // savedRowSecond in the second.
        Sprite.frames[118][0].draw(graphics, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + counter2 * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(graphics, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + counter2 * Sprite.frames[117][0].height);
        Sprite.frames[118][0].draw(graphics, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + 8 + savedRowSecond * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(graphics, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + 8 + savedRowSecond * Sprite.frames[117][0].height);
        // row is reused here as the y of the group under the cursor, chosen by animFrame.
        row = (3 + animFrame) * (Sprite.frames[119][1].height >> 1) + animFrame * buttonXk0.height;
        buttonXk1.draw(graphics, (screenWidth >> 1) - buttonXk0.width, row);
        Sprite.frames[117][0].draw(graphics, (screenWidth >> 1) + 10, row - (Sprite.frames[117][0].height >> 1) + 8 + cursorCol * Sprite.frames[117][0].height);
        Sprite.frames[117][1].draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, row - (Sprite.frames[117][0].height >> 1) + 8 + cursorCol * Sprite.frames[117][0].height);
        bulletSprite.draw(graphics, centerX - (buttonXk0.width >> 1) - (buttonZsltj.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZ2ylsz.draw(graphics, centerX - (buttonXk0.width >> 1) - (buttonZsjsz.width >> 1), buttonXk0.height + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        bossSprite.draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width, (screenHeight >> 1) - (bossSprite.height >> 1) + 30);
        bossSprite.draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width, (screenHeight >> 1) - 3 * (bossSprite.height >> 1) + 20);
        // sure.png and back.png load on first draw and sit in the bottom corners with a 2 pixel
        // margin.
        if(buttonSure == null) {
            buttonSure = new Sprite("sure.png");
        }

        buttonSure.draw(graphics, 2, screenHeight - buttonSure.height - 2);
        if(backButton == null) {
            backButton = new Sprite("back.png");
        }

        backButton.draw(graphics, screenWidth - backButton.width - 2, screenHeight - backButton.height - 2);
    }
}
