import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/*
 * Screen class that builds the game's menu pages and dialogs.
 */

public class GameScreen implements Runnable, CommandListener {
        public static AppConfig config;
        public static AppConfig altScreen;
        public boolean active;
        private Image[] images = new Image[6];
        private int choice;
        public int viewOffset;
        private int frameIndex2;
        private static boolean graphicsReady = true;
        private static boolean inputEnabled = true;
        private static int blinkPhase = -1;
        private int itemCount3;
        private static int delayMs = 200;
        private static int counter = 0;
        private static boolean finishedFlag;
        private static boolean needsRedraw;
        public static byte defaultMode = 1;
        private static String[] levelNames;
        public static final Font font;
        private static byte[] saveData;
        public static byte bulletSize;
        public static byte lineHeight;
        private static byte mode;
        private static byte[][] choiceTable;
        private static byte[] choiceColumn;
        private static byte[] choiceFlags;
        private static byte[] frameSetC;
        private static boolean isShowAd;
        private static boolean firstRun;
        private static Image logoImage;
        private static int animFrame;
        static boolean paused;
        private static boolean extraUnlocked;
        public static byte nextMode;
        private static String[] helpLines;
        private static String[] infoLines;
        private static boolean slideSkipped;
        public static byte choiceKey;
        public static byte colIndex;
        public static byte currentSet;
        public static GameMidlet app;
        public static byte aiLevel;
        private static byte currentLevel;
        private static String levelCode;
        public static int gameFlags;
        public static boolean blinkState;
        public static long blinkTime;
        private static byte hintIndex;
        private static byte buttonIndex;
        private static byte backIndex;
        private static byte keyDownState;
        private static byte helpIndex;
        private static byte extraIndex;
        private static byte cancelIndex;
        private static byte keyPauseState;
        private static boolean isMuted;
        private static boolean backVisible;
        private static boolean hasRightSoft;
        private static String cmdText;
        private static String cmdLabel;
        private static byte[] savedPos;
        private static int[] savedScroll;
        private static int bulletCount;
        private static boolean hasCustomName;
        private static long lastFrameTime;
        private static long frameStartTime;
        private static boolean isRecordSaved;
        public static int screenWidth;
        public static int screenHeight;
        public byte frameRate = 20;
        public boolean atTitle;
        // row kinds: 0 icon, 1 action, 2 action shown as text, 3 text, 4/5 separators
        private byte[] rowTypes;
        private String[] itemTexts;
        private String[][] detailTexts;
        private MenuIcon[] iconImages;
        private int[] alphaValues;
        private byte focusId = -1;
        private byte activeTab;
        private int mapWidth;
        private int firstIndex;
        private int itemCount2;
        /** cursor = current chosen item */
        private int cursor;
        private int firstVisibleRow;
        private int offsetY;
        private boolean isShowing;
        private boolean isConnected;
        private int damage;
        private int pageCount;
        private int pageIndex;
        private String pageTitle;
        private int textWidth;
        private static int lastLevelScore;
        private int[] comboCounts = new int[5];

        public final void initMenu(byte type, boolean param) {
                System.out.println("menu_init: " + type + " :: " + param);
                textWidth = screenWidth - 40;
                // This is the number of text lines per page: the height minus a frameRate margin
                // at top and bottom and two bullet rows, divided by lineHeight. With height 320,
                // frameRate 20, bulletSize 12 and lineHeight 16 that is (320 - 40 - 32) / 16 = 15.
                // lineHeight must not be zero.
                damage = (screenHeight - (frameRate << 1) - ((bulletSize + 4) << 1)) / lineHeight;
                if (Game.activeMenu == this) {
                    damage = damage;
                }
                isShowing = false;
                isConnected = false;
                // The outgoing menu's cursor and first row go into two bytes at focusId * 2, and
                // its scroll goes into savedScroll. Cursor values above 127 do not survive the
                // byte cast. This is skipped when restoring and before any menu has been shown.
                if (!param && focusId != -1) {
                    savedPos[focusId << 1] = (byte) cursor;
                    savedPos[(focusId << 1) + 1] = (byte) firstVisibleRow;
                    savedScroll[focusId] = offsetY;
                }
                setFlags(false, false);
                // Every adder pre-increments activeTab, so a menu holds at most 20 rows, indices 0
                // to 19. One more raises ArrayIndexOutOfBoundsException.
                rowTypes = new byte[20];
                itemTexts = new String[20];
                iconImages = new MenuIcon[20];
                alphaValues = new int[20];
                detailTexts = new String[20][];
                // Starting at -1 lets the first added row land at index 0.
                activeTab = -1;
                itemCount2 = 0;
                bulletCount = 0;
                mode = -1;

                switch (type) {
                    case 0:
                        mode = 0;
                        if (atTitle) {
                            initBlocks(true, true, true, 4);
                            itemCount3 = 4;
                            itemCount2 = 4;
                            hintIndex = 0;
                            buttonIndex = 2;
                            backIndex = 3;
                            keyDownState = 1;
                            helpIndex = 4;
                            extraIndex = 5;
                            setFlags(true, true);
                            break;
                        }
                        // With the extra item the block count grows from 7 to 8, and every index
                        // from keyPauseState on moves one row down.
                        if (AppConfig.hasExtraItem) {
                        initBlocks(true, true, true, 8);
                        itemCount3 = 1;
                        hintIndex = 0;
                        buttonIndex = 1;
                        keyPauseState = 2;
                        backIndex = 3;
                        keyDownState = 4;
                        helpIndex = 5;
                        extraIndex = 6;
                        cancelIndex = 7;
                        } else {
                        initBlocks(true, true, true, 7);
                        itemCount3 = 1;
                        hintIndex = 0;
                        buttonIndex = 1;
                        backIndex = 2;
                        keyDownState = 3;
                        helpIndex = 4;
                        extraIndex = 5;
                        cancelIndex = 6;
                        }
                        setFlags(false, false);
                        break;
                    case 1:
                        if (currentLevel > 0) {
                            firstRun = true;
                        }
                        initBlocks(true, true, true, 2);
                        itemCount3 = 2;
                        hintIndex = 0;
                        buttonIndex = 1;
                        setFlags(true, true);
                        break;
                    case 2:
                        for (int idx = 0; idx < 5; idx++) {
                            // A baseOffset of 10 gives 10, 30, 50, 70 and 90.
                            comboCounts[idx] = GameMidlet.baseOffset + idx * 20;
                        }
                        setFlags(true, true);
                        break;
                    case 3:
                        setFlags(true, true);
                        break;
                    case 4:
                        addLocalizedItem(frameSetC[currentSet]);
                        addSeparator(true);
                        hintIndex = addLocalizedAction(72);
                        addSeparator(true);
                        buttonIndex = addLocalizedAction(73);
                        backIndex = addLocalizedAction(74);
                        keyDownState = addLocalizedAction(75);
                        setFlags(true, true);
                        break;
                    case 5:
                        addLocalizedItem(73);
                        addSeparator(true);
                        addLocalizedItem(choiceFlags[currentSet]);
                        buttonIndex = addLocalizedAction(getChoiceIndex(false));
                        // Type 2 keeps the row selectable but draws it as text.
                        rowTypes[buttonIndex] = 2;
                        addSeparator(false);
                        addLocalizedItem(80);
                        backIndex = addLocalizedAction(getChoiceIndex(true));
                        rowTypes[backIndex] = 2;
                        setFlags(true, true);
                        break;
                    case 6:
                        addTextItem(Texts.get(74));
                        addSeparator(true);
                        buttonIndex = addActionItem("");
                        rowTypes[buttonIndex] = 2;
                        addSeparator(true);
                        addSeparator(false);
                        backIndex = addArrayItem(null);
                        buildLabels();
                        setFlags(true, true);
                        break;
                    case 7:
                        addLocalizedItem(75);
                        addSeparator(true);
                        buttonIndex = addLocalizedAction(92);
                        backIndex = addLocalizedAction(93);
                        setFlags(true, true);
                        break;
                    case 8:
                        addLocalizedItem(92);
                        addSeparator(true);
                        buttonIndex = addActionItem(getPlayerLabel(true));
                        backIndex = addActionItem(describeKey(1, true));
                        setFlags(true, true);
                        break;
                    case 9:
                        addLocalizedItem(93);
                        addSeparator(true);
                        buttonIndex = addActionItem(describeKey(2, true));
                        backIndex = addActionItem(describeKey(3, true));
                        setFlags(true, true);
                        break;
                        case 10:
                                itemCount2 = 2;
                                setFlags(true, true);
                                break;
                        case 11:
                                addLocalizedText(MenuIcon.helpText, 56, false);
                                updatePageTitle();
                                break;
                        case 12:
                                addLocalizedText(AppConfig.instructionsText, 61, false);
                                break;
                        case 13:
                                addLocalizedItem(58);
                                addLocalizedItem(99);
                                if (hasCustomName) {
                                      hintIndex = addActionItem(getPlayerLabel(false));
                                } else {
                                    hintIndex = addActionItem(levelCode);
                                }
                                buttonIndex = addLocalizedAction(100);
                                setFlags(false, true);
                                break;
                        case 14:
                                addLocalizedItem(100);
                                hintIndex = addActionItem("");
                                rowTypes[hintIndex] = 2;
                                addSeparator(true);
                                // empty icon row
                                activeTab++;
                                rowTypes[activeTab] = 0;
                                iconImages[activeTab] = null;
                                backIndex = activeTab;
                                keyDownState = addTextItem("");
                                updateItemLabels();
                                setFlags(true, true);
                                break;
                      case 15:
                                if (atTitle) {
                                      addTextItem("V\u1ec1 menu ch\u00ednh\uff1f");
                                } else if (choice == 1) {
                                    isShowAd = false;
                                    loadProgress();
                                    gameFlags = lastLevelScore;
                                    nextMode = defaultMode;
                                    // This branch adds no rows; it reloads progress and replaces
                                    // the running screen. aiLevel follows currentLevel but never
                                    // exceeds 15.
                                    if ((aiLevel = currentLevel) > 15) {
                                       aiLevel = 15;
                                    }
                                    Stats.reset();

                                    app.screen = new GameScreen((byte) 1, (byte) 0);
                                } else {
                                    addTextItem("B\u1ea1n mu\u1ed1n tho\u00e1t\uff1f");
                                    setFlags(true, true);
                                }
                                break;
                        case 16:
                                if (Game.playMode != 1) {
                                // Only levels below 15 get the text under key 113; level 15 shows
                                // the other message.
                                if (aiLevel + 1 < 16) {
                                    addLocalizedItem(113);
                                } else {
                                   addTextItem("Ch\u00fac m\u1eebng qua c\u1eeda");
                                }
                                addSeparator(false);
                                String playerName = Texts.get(109) + ' ';
                                String percentage;
                                long denominator;
                                // Zero shots would divide by zero, so that case prints a fixed
                                // 0.0%.
                                if ((denominator = Stats.shotCount(false)) == 0L) {
                                    percentage = playerName + "0.0%";
                                   } else {
                                    // fixed-point ratio with 10 fractional bits
                                    long quotient;
                                    // With 1 hit out of 3 shots the quotient is (100 << 10) / 3 =
                                    // 34133, and its whole part is 34133 >> 10 = 33.
                                    long wholePart = (quotient = (100L * Stats.shotCount(true) << 10) / denominator) >> 10;
                                    percentage = playerName + wholePart  + ".";
                                    // The remainder is below 1024, so this scales it to hundredths
                                    // from 0 to 99. For 34133 the remainder is 341, and 34100 >>
                                    // 10 = 33, which gives "33.33%".
                                    String frac = "" + (100L * (quotient - (wholePart << 10)) >> 10);
                                    // A fraction of 5 must print as "05", so a single digit gets a
                                    // leading zero.
                                    if (frac.length() < 2) {
                                       percentage = percentage + '0';
                                    }
                                    percentage = percentage + frac + '%';
                                }
                                addTextItem(percentage);
                                addTextItem(Texts.get(110) + ' ' + Game.formatTime(Game.playTime));
                                addTextItem(Texts.get(111) + ' ' + Stats.bonusScore);
                                addTextItem(Texts.get(112) + ' ' + (Stats.baseScore + Stats.bonusScore));
                                hintIndex = addLocalizedAction(128);
                                } else {
                                    extraUnlocked = false;
                                    addLocalizedItem(123);
                                    addArrayItem(Texts.wrap(Texts.get(Game.resultType == 0 ? 114 : 115), screenWidth - 20, font));
                                    hintIndex = addLocalizedAction(128);
                                    addSeparator(true);
                                }
                                break;
                        case 17:
                                itemCount2 = 2;
                                setFlags(true, true);
                                break;
                        case 18:
                                needsRedraw = true;
                                slideSkipped = false;
                                // This reserves seven rows with no content. The fresh rowTypes
                                // array holds 0, so they count as icon rows with null images and
                                // take no height.
                                activeTab += 7;
                                if (finishedFlag) {
                                   setFlags(true, true);
                                } else {
                                   setFlags(true, false);
                                }
                                // finishedFlag affects only the next build of this menu.
                                finishedFlag = false;
                                break;
                      case 19:
                                addWrappedText(cmdLabel, cmdText, hasRightSoft);
                                break;
                        case 20:
                                setFlags(true, true);
                                break;
                        case 31:
                                addTextItem("C\u00f3 xem h\u01b0\u1edbng d\u1eabn ko\uff1f");
                                setFlags(true, true);
                                break;
                        case 32:
                                // With limited weapons only five images are loaded, and viewOffset
                                // and frameIndex2 change with that choice. images has room for
                                // six.
                                int len = altScreen.limitedWeapons ? 5 : 6;
                                if (len == 5) {
                                   viewOffset = 0;
                                   frameIndex2 = 1;
                                } else {
                                   viewOffset = 5;
                                   frameIndex2 = 0;
                                }
                                hintIndex = 0;
                                buttonIndex = 1;
                                for (int index = 0; index < len; index++) {
                                   try {
                                      images[index] = Image.createImage("/weapon_"
                                            + (index + 1) + ".png");
                                   } catch (IOException e) {
                                            // A missing image leaves its slot null, and the menu
                                            // is still built.
                                            e.printStackTrace();
                                   }
                                }
                                setFlags(true, true);
                                break;
                        case 34:
                                setFlags(true, true);
                                break;
                        case 35:
                                setFlags(true, true);
                                break;
                        case 36:
                                setFlags(true, true);
                                break;
                        default:
                                break;
                }
                cursor = 0;
                focusId = type;
                // Rows were added by pre-incrementing from -1, so this turns the last index into
                // the row count. firstIndex stays at that count when no row is selectable.
                activeTab++;
                firstIndex = activeTab;
                // Shift binds looser than addition, so this is screenHeight - 2 * (frameRate + 6).
                // A screen 320 high with frameRate 20 starts with 268.
                int freeHeight = screenHeight - (frameRate + 6 << 1);
                // Icon rows take their height plus 8. Text rows take their line count times
                // lineHeight plus 4, unless the text is paged. Separators take 12. Every other row
                // is selectable and is added to itemCount2.
                for (int idx = 0; idx < activeTab; idx++) {
                        if (rowTypes[idx] == 0) {
                                if (iconImages[idx] != null) {
                                        freeHeight -= iconImages[idx].height + 8;
                                }
                        } else if (rowTypes[idx] == 3) {
                               if (!isConnected) {
                                  if (detailTexts[idx] != null) {
                                      freeHeight -= detailTexts[idx].length * lineHeight;
                                    } else {
                                      freeHeight -= lineHeight;
                                    }
                                freeHeight -= 4;
                                }
                        } else if (rowTypes[idx] != 4 && rowTypes[idx] != 5) {
                              itemCount2++;
                              // itemCount2 may already hold a value set in the switch, so
                              // firstIndex moves only when the running count reaches cursor + 1.
                              if (cursor + 1 == itemCount2) {
                                 firstIndex = idx;
                              }
                        } else {
                              freeHeight -= 12;
                        }
                }
                // This is how many bullet rows of height bulletSize + 4 fit in the remaining
                // space. For example, 268 minus 40 for text, divided by 16, gives 14.
                mapWidth = freeHeight / (bulletSize + 4);
                firstVisibleRow = cursor;
                updateAlphas(true);
                offsetY = frameRate;
                // offsetY becomes the y of the row at firstIndex, starting below the top margin.
                // Icons add their height plus 4 here.
                for (int idx = 0; idx < firstIndex; idx++) {
                        if (rowTypes[idx] == 0) {
                                if (iconImages[idx] != null) {
                                   offsetY += iconImages[idx].height + 4;
                                }
                        } else if (rowTypes[idx] == 3) {
                            offsetY += lineHeight + 4;
                        } else {
                            offsetY += bulletSize + 4;
                        }
                }
                // Restoring replaces the computed cursor and scroll with what was stored for this
                // menu type when it was last left.
                if (param) {
                    cursor = savedPos[type << 1];
                    firstVisibleRow = savedPos[(type << 1) + 1];
                    offsetY = savedScroll[type];
                }
                // Every row ends this call at 127, whatever updateAlphas left in the array.
                for (int idx = 0; idx < alphaValues.length; idx++) {
                        alphaValues[idx] = 127;
                }
        }

        private static void setFlags(boolean param, boolean param2) {
                isMuted = param;
                backVisible = param2;
        }

        /**
         * The boolean argument is not used. The text under key becomes the page title.
         */
        private void addLocalizedText(String text, int key, boolean param) {
                addWrappedText(text, Texts.get(key), false);
        }

        private void addWrappedText(String text, String title, boolean isExit) {
                isConnected = true;
                String[] lines = Texts.wrap(text, textWidth, font);
                // The page count rounds up: 31 lines at 15 per page give 3 pages. damage must not
                // be zero.
                int pages = lines.length / damage;
                if (pages * damage < lines.length) {
                    pages++;
                }

                // With more than one page the header is a selectable row drawn as text; otherwise
                // it is a plain text row.
                if (pages > 1) {
                hintIndex = addActionItem("");
                   rowTypes[hintIndex] = 2;
                } else {
                   hintIndex = addTextItem("");
                }
                // isExit sets the first flag and clears the second, or the reverse.
                setFlags(isExit, !isExit);
                addSeparator(false);

                pageIndex = 0;
                pageCount = lines.length / damage;
                if (pageCount * damage < lines.length) {
                    pageCount++;
                }
                // All lines go into one text row, and isConnected keeps initMenu from charging
                // their height to the free space.
                activeTab++;
                rowTypes[activeTab] = 3;
                detailTexts[activeTab] = lines;
                pageTitle = title;
                backIndex = activeTab;
                updatePageTitle();
        }

        /**
         * choiceKey, currentSet and colIndex must be in range for their tables. The returned byte
         * is used as a text key.
         */
        private static byte getChoiceIndex(boolean fromColumn) {
                if (fromColumn) {
                        return choiceColumn[choiceKey];
                }
                return choiceTable[currentSet][colIndex];
        }

        private byte addArrayItem(String[] items) {
                activeTab++;
                rowTypes[activeTab] = 3;
                detailTexts[activeTab] = items;
                return activeTab;
        }

        private byte addLocalizedItem(int stringId) {
                return addTextItem(Texts.get(stringId));
        }

        private byte addTextItem(String text) {
                activeTab++;
                rowTypes[activeTab] = 3;
                itemTexts[activeTab] = text;
                return activeTab;
        }

        private byte addLocalizedAction(int stringId) {
                return addActionItem(Texts.get(stringId));
        }

        /**
         * Only action rows are counted in bulletCount.
         */
        private byte addActionItem(String text) {
                activeTab++;
                rowTypes[activeTab] = 1;
                itemTexts[activeTab] = text;
                bulletCount++;
                return activeTab;
        }

        /**
         * Kind 5 is a separator with a line; kind 4 has none.
         */
        private byte addSeparator(boolean hasLine) {
                activeTab++;
                rowTypes[activeTab] = hasLine ? (byte) 5 : (byte) 4;
                return activeTab;
        }

        /**
         * This must be called repeatedly, and each state flips only on a call, so the real period
         * is at least its threshold. isRecordSaved flips after more than 500 ms. blinkState and
         * blinkPhase flip after more than 200 ms, with blinkPhase moving between -1 and 1.
         */
        public static void updateBlink() {
                long currentTime = System.currentTimeMillis();
                // This holds only before the first flip. frameStartTime is set 250 ms ahead, so
                // its 500 ms cycle runs offset from the cycle of lastFrameTime.
                if (lastFrameTime == 0L) {
                    frameStartTime = currentTime + 250L;
                }
                if (currentTime - lastFrameTime > 500L) {
                    lastFrameTime = currentTime;
                    isRecordSaved = !isRecordSaved;
                }
                if (currentTime - frameStartTime > 500L) {
                    frameStartTime = currentTime;
                }
                if (currentTime - blinkTime > 200L) {
                    blinkTime = currentTime;
                    blinkState = !blinkState;
                    blinkPhase = -blinkPhase;
                }
        }

}
